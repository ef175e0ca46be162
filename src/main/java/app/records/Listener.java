package app.records;

/**
 * Receiver of an EventLog's events, handed to its constructor.
 */
public interface Listener {
}
