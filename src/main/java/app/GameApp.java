package app;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The application: starts ACRA before any activity asks for its error reporter. No form key, URI or
 * mail address is set, so reports are kept silently and sent nowhere.
 */
@ReportsCrashes(formKey = "")
public class GameApp extends Application {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		ACRA.init(this);
	}
}
