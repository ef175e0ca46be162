/*
 * Holds ad timing statistics in static fields shared across the process; AdManager reads
 * statGameTime when it records the user's age. saveStats persists four of the values and does
 * nothing until prefsEditor has been assigned.
 */
package app.ads;

import android.content.SharedPreferences;

public class AdStats {
	public static boolean initialized;
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	public static long globalTime = 0;
	public static long lastElapsed = 0;
	public static long statRealTime = 0;
	public static long statGameTime = 0;
	public static int unsavedMillis = 0;
	public static int reportCountdown = 0;
	public static boolean ready;
	public static boolean sessionFlag;
	public static AdHandle handle;
	
	/**
	 * Writes global, elapsed, real and game time under fixed keys and commits them synchronously.
	 */
	public static void saveStats() {
		if (prefsEditor != null) {
			prefsEditor.putLong("globTm", globalTime);
            prefsEditor.putLong("lastElMSec", lastElapsed);
            prefsEditor.putLong("statRTm", statRealTime);
            prefsEditor.putLong("statGTm", statGameTime);
            prefsEditor.commit();
        }
	}
	
	public interface AdHandle {}
}
