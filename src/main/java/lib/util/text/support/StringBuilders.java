package lib.util.text.support;

import java.util.Map;

/**
 * StringBuilder helpers for building request values.
 */
public final class StringBuilders {
	/**
	 * Puts value (or fallback when it is null) into data under key and appends it to builder.
	 */
	public static StringBuilder appendPair(StringBuilder builder, String value, Map<String, String> data, String key, String fallback) {
		String text = value != null ? value : fallback;
		data.put(key, text);
		return builder.append(text);
	}
}
