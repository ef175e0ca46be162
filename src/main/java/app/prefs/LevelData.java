package app.prefs;

import app.ui.widget.Element;

/**
 * Colours of the levels and promo buttons and the palettes of the reward dialogs.
 */
public class LevelData {
    /** difficulty colours, easy to hard (LevelCard's icon) */
    public static final int[] levelColors = {0xFF40C040, 0xFF90D030, 0xFFE0C020, 0xFFE08020, 0xFFD03030};
    /** promo button icon tints per game type */
    public static final int[] buttonColors = {0x2121DB, 0xDB5B00, 0xE0A000, 0x00A0E0};
    public static final Element.Palette rewardPalette = new Element.Palette(0xE0003000, 0xFF40C040, 0xFFFFFFFF, 0);
    public static final Element.Palette noRewardPalette = new Element.Palette(0xE0302000, 0xFFC08020, 0xFFFFFFFF, 0);
    public static final Element.Palette noAdPalette = new Element.Palette(0xE0300000, 0xFFC04040, 0xFFFFFFFF, 0);
    public static final Element.Palette DEFAULT_BACKDROP = Element.DEFAULT_PALETTE;
    /** the level the open skip offer is for (held as the dialog's data) */
    public static Object current;
}
