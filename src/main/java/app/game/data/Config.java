package app.game.data;

import app.ui.widget.Element;
import mobi.nullkm.logoquiz.R;

/**
 * Game-wide look and sound settings: the default dialog palette, the game icon frames, the
 * difficulty button colours, the music track and the particle tint.
 */
public class Config {
    /** navy dialog with a blue frame; ViewManager gives it to dialogs left at the default palette */
    public static final Element.Palette dialogPalette = new Element.Palette(0xE0102030, 0xFF3060A0, 0xFFFFFFFF, 0);
    /** frame of "Gui/btnsGames" per game type */
    public static final int[] gameIconFrames = {0, 1, 2, 3};
    /** difficulty buttons, easy to hard, and their pressed shades (half the brightness) */
    public static final int[] difficultyColors = {0x80FF80, 0xC0FF60, 0xFFE060, 0xFFA040, 0xFF6060};
    public static final int[] difficultyShades = {0x408040, 0x608030, 0x807030, 0x805020, 0x803030};
    public static final int musicTrack = R.raw.music;
    /** warm tint of the level-up stars */
    public static final int particleTint = 0xFFFFC0;
}
