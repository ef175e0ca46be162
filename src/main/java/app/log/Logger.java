package app.log;

import android.util.Log;

/**
 * The game's log: every message goes to android.util.Log under the tag given to init, prefixed
 * with the caller's own tag. Nothing is written while logging is disabled.
 */
public class Logger
{
	public static String logTag = "GAME";
	public static boolean enabled = true;

	public static void init(String tag, boolean enable)
	{
		logTag = tag;
		enabled = enable;
	}

	public static void debug(String tag, String msg)
	{
		if (enabled) Log.d(logTag, tag + ": " + msg);
	}

	public static void info(String tag, String msg)
	{
		if (enabled) Log.i(logTag, tag + ": " + msg);
	}

	public static void i(String tag, String msg)
	{
		info(tag, msg);
	}

	public static void error(String tag, String msg)
	{
		if (enabled) Log.e(logTag, tag + ": " + msg);
	}

	public static void error(String tag, String msg, Throwable t)
	{
		if (enabled) Log.e(logTag, tag + ": " + msg, t);
	}
}
