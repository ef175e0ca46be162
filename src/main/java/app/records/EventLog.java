/*
 * Collects text entries for game events in a list that several threads can append to. Whether
 * logging is enabled is read once from a flag when the log is built.
 */
package app.records;

import android.text.TextUtils;

import app.game.data.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventLog {
  public final boolean enabled;
  public final Config config;
  public final Listener listener;
  public final Tracker tracker;
  public final List<String> entries = Collections.synchronizedList(new ArrayList<String>());

  public EventLog(Config config, Listener listener, Tracker tracker) {
    this.config = config;
    this.listener = listener;
    this.enabled = FlagRegistry.instance.flags.get(Keys.EVENT_LOG_ENABLED).booleanValue();
    this.tracker = tracker;
  }

  public static void addEntry(EventLog eventLog, String action, int level, long muTime,
      String result) {
    // Joins the parts with dots, so ("tap", 2, 1500, "ok") gives "tap.2.1500.ok"; a null or empty
    // result drops the last part, giving "tap.2.1500".
    StringBuilder sb = new StringBuilder()
        .append(action).append(".").append(level).append(".")
        .append(muTime);
    String e = (!TextUtils.isEmpty(result))
        ? sb + "." + result
        : sb.toString();

    eventLog.entries.add(e);
  }

}
