package app.records;

/**
 * Tracker an EventLog reports to, handed to its constructor.
 */
public interface Tracker {
}
