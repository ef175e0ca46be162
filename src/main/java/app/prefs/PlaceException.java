package app.prefs;

/**
 * Exception with file and line information
 */
public class PlaceException extends RuntimeException {

    /**
     * Creates exception with file and line parameters
     */
    public PlaceException(int file, int line) {
        super(formatPlace(file, line));
    }

    /**
     * Creates exception with file, line and message
     */
    public PlaceException(int file, int line, String message) {
        super(formatPlace(file, line) + ": " + message);
    }

    /**
     * Formats message to "PLACE:[file,line]" format
     */
    public static String formatPlace(int file, int line) {
        return "PLACE:[" + file + "," + line + "]";
    }
}
