package app.prefs;

/**
 * Localized menu and dialog strings, filled by GLView from the resources on every surface change.
 */
public class Labels {
    public static String off, on;
    public static String[] mainMenuButtons, settingsButtons, settingsButtonsAlt;
    public static String newGame, continueGame, selectDifficulty, difficulty;
    public static String[] difficulties;
    public static String skipLevel, skipLevelOfferTitle, skipLevelOfferMsg1;
    public static String skipLevelAdTitle, skipLevelAdMsg1, skipLevelAdMsg2, skipLevelAdMsg3;
    public static String skipLevelNoAdTitle, skipLevelNoAdMsg1, skipLevelNoAdMsg2, skipLevelNoAdMsg3;
    public static String skipLevelNoInetTitle, skipLevelNoInetMsg1, skipLevelNoInetMsg2;
    public static String skipLevelCompleteTitle, skipLevelCompleteMsg;
    public static String[] landsNames;
    public static String otherGame;
    public static String resetTitle;
    public static String[] resetMsgs;
    public static String rateItTitle;
    public static String[] rateItMsgs, rateItButtons, resumeGame;
    public static String gameNotInstalled, quizPack;
    public static String packOpenTitle, packOpenMsg1, packOpenMsg2;
    public static String hintReveal, hintTimePlus;
    public static String[] promoE3dMsgs, promoCarsQuizMsgs;

    /** A copy the caller may change, such as a label with "on"/"off" appended. */
    public static String[] copy(String[] strings) {
        return strings.clone();
    }
}
