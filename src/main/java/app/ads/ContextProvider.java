package app.ads;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import app.game2.GameActivity;

/**
 * Gives the context that the game's strings are read from: the activity's configuration at start, and its language.
 */
public class ContextProvider {
	public final Configuration configuration;

	public ContextProvider(GameActivity activity) {
		configuration = new Configuration(activity.getResources().getConfiguration());
	}

	public Context createContext(Context context, Configuration configuration) {
		return context.createConfigurationContext(configuration);
	}

	public static String language() {
		return Locale.getDefault().getLanguage();
	}
}
