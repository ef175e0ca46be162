package app.records;

/**
 * Names of the flags in FlagRegistry.
 */
public final class Keys {
	public static final String EVENT_LOG_ENABLED = "eventLogEnabled";
}
