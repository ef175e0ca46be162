package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.ads.AdStats;

/**
 * Time quota holder.
 */
public class Quota {
	/**
	 * Number of seconds in a period.
	 */
	public final long windowSeconds;

	/**
	 * Maximum count, reached by adding one per window.
	 */
	public final int limit;

	/**
	 * Current count, restored by one each window up to the limit.
	 */
	public int count;
	public int secondMillis = 0;

	/**
	 * Window duration in milliseconds.
	 */
	public final long windowMillis;

	/**
	 * Start time.
	 */
	public long windowStart;
	public int elapsed;
	public final SharedPreferences prefs;
	public final SharedPreferences.Editor editor;

	/**
	 * Constructor.
	 * @param aWindow window in seconds.
	 */
	public Quota(int nLimit, int aWindow, String subPfx) {
		windowSeconds = aWindow;
		// A window of an hour or more aborts with an ArithmeticException.
		if(windowSeconds > 3599) {
			final int a = 1 / 0;
		}
		limit = nLimit;
		windowMillis = windowSeconds * 1000;
		prefs = AppSettings.app.getSharedPreferences(subPfx, Context.MODE_PRIVATE);
		editor = prefs.edit();
		// With nothing saved, count starts full at limit and the window starts at time 0.
		count = prefs.getInt("v", limit);
		windowStart = prefs.getLong("t", 0);
		elapsed = (int) ((AdStats.statGameTime - windowStart) / 1000);
	}

	/**
	 * Returns true while secondMillis is below the threshold, which is lower when AdStats is ready.
	 */
	public boolean colonVisible() {
		if(AdStats.ready) {
			return secondMillis < 250;
		} else {
			return secondMillis < 500;
		}
	}

	/**
	 * Saves the internal state.
	 */
	public void save() {
		editor.putInt("v", count);
		editor.putLong("t", windowStart);
		editor.commit();
	}

	/**
	 * Emulates elapsed time, updates windows.
	 */
	public void advance(int millis) {
		if(count >= limit) {
			count = limit;
			return;
		}
		secondMillis += millis;
		if(secondMillis >= 1000) {
			secondMillis = secondMillis % 1000;
		}
		// At most one window is credited per call, and windowStart moves by exactly one window, so
		// a backlog is paid out over later calls. With a 60 s window and 150 s gone, this call
		// adds one and the next call adds another.
		final long time = AdStats.statGameTime - windowStart;
		if(time >= windowMillis) {
			count++;
			windowStart += windowMillis;
			save();
		}
		final int elapsed = (int) (time / 1000);
		if(this.elapsed != elapsed) {
			this.elapsed = elapsed;
			secondMillis = (int) (time % 1000);
		}
	}
}
