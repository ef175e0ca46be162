/*
 * Builds runtime errors whose message is "PLACE:[place,code]", with an optional ": message"
 * suffix; for example place 19 and code 2 give "PLACE:[19,2]".
 */
package app.ads;

public class AdException extends RuntimeException {
	public AdException(int place, int code) {
		super(formatPlace(place, code));
	}

	public AdException(int place, int code, String message) {
		super(formatPlace(place, code) + ": " + message);
	}

	public static String formatPlace(int place, int code) {
		StringBuilder sb = new StringBuilder();
		sb.append("PLACE:[");
		sb.append(place);
		sb.append(',');
		sb.append(code);
		sb.append(']');
		return sb.toString();
	}
}
