package app.records;

import java.util.HashMap;
import java.util.Map;

/**
 * On/off flags by name (Keys); EventLog reads whether it is enabled here.
 */
public final class FlagRegistry {
	public static final FlagRegistry instance = new FlagRegistry();
	public final Map<String, Boolean> flags = new HashMap<>();

	private FlagRegistry() {
		flags.put(Keys.EVENT_LOG_ENABLED, Boolean.TRUE);
	}
}
