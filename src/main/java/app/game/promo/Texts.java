package app.game.promo;

/**
 * Button and about-dialog strings, filled by GLView from the resources on every surface change.
 */
public class Texts {
    public static String closeLabel, continueLabel;
    public static String aboutTitle, aboutText, aboutNote;
}
