package app.render;

import app.ui.widget.Element;

/**
 * Localized dialog strings, filled by GLView from the resources on every surface change, and the
 * palette of the info dialogs.
 */
public class Dialogs {
    public static String ageTitle, ageMsg, loading;
    public static String noInetTitle, noInetMsg1, noInetMsg2;
    public static String open, cancel, ok, yes, no, exit;
    public static String toMarketTitle, toMarketMsg1, toMarketMsg2, exitConfirm;

    /** dark blue dialog with a light blue frame */
    public static final Element.Palette infoStyle = new Element.Palette(0xE0102040, 0xFF4080FF, 0xFFFFFFFF, 0);
}
