/*
 * Keeps app-wide settings in static fields loaded from two private SharedPreferences files,
 * "settings" and "stats". The constructor must run before anything else reads these fields, since
 * it stores the activity, the preferences and their editors. It applies the saved sound state to
 * SoundBank and MusicController, compares the stored app version with the installed one, and takes
 * an install id and a sound choice from the launch intent's extras. setSound and saveSettings
 * write sound and rating flags back to "settings".
 */
package app.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.game2.DeviceUtil;
import app.game2.GameActivity;
import app.engine.core.audio.SoundBank;
import app.game2.audio.MusicController;

import mobi.teldebex.gamelib.GLView;

import org.acra.ACRA;

public final class AppSettings {

	public final String packagePrefix;
	public final int currentVersion;
	public static int lastAppVersion;
	public static boolean upgraded;
	public static SharedPreferences settingsPrefs;
	public static SharedPreferences.Editor settingsEditor;
	public static SharedPreferences statsPrefs;
	public static SharedPreferences.Editor statsEditor;
	public static boolean soundOn;
	public static boolean rateCancelled;
	public static boolean rateAccepted;
	public static int pendingCount;
	public static String installId;
	public static GameActivity app = null;
	public static boolean launchedFromIntent = false;
	public static AppSettings instance;

	public AppSettings(GameActivity thisActivity) {
		app = thisActivity;
		String currentPkg = DeviceUtil.getPackageName();
		// The prefix is the package name minus its last segment plus a dot: "a.b.c" gives "a.b.",
		// and a name without dots gives "".
		String[] splitPkg = currentPkg.split("\\.");
		String pkgPfx = "";
		for(int i = 0; i < splitPkg.length - 1; i++) {
			pkgPfx += splitPkg[i] + ".";
		}
		packagePrefix = pkgPfx;
		currentVersion = DeviceUtil.getVersionCode(app, currentPkg);
		settingsPrefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
		settingsEditor = settingsPrefs.edit();
		statsPrefs = app.getSharedPreferences("stats", Context.MODE_PRIVATE);
		statsEditor = statsPrefs.edit();
		soundOn = settingsPrefs.getBoolean("sndOk", true);
		GLView.initPrefs(app);
		SoundBank.setMuted(!soundOn);
		MusicController.setMuted(!soundOn);
		rateCancelled = settingsPrefs.getBoolean("rateDSCn", false);
		rateAccepted = settingsPrefs.getBoolean("rateDSOk", false);
		// Defaults to the current version when nothing is stored, so upgraded is false on a first
		// run.
		lastAppVersion = statsPrefs.getInt("lastAppV", currentVersion);
		upgraded = lastAppVersion < currentVersion;
		installId = statsPrefs.getString("instId2", "");
		if(!installId.isEmpty()) {
			ACRA.getErrorReporter().putCustomData("instId2", installId);
		}
		final Intent currentIntent = app.getIntent();
		if(currentIntent != null) {
			final String intentInstallId = currentIntent.getStringExtra("instId2");
			final String soundExtra = currentIntent.getStringExtra("sndOk");
			// Set when either extra is present, even if it is blank.
			launchedFromIntent = (intentInstallId != null || soundExtra != null);
			if(launchedFromIntent) {
				// The intent's id is used only when none is stored and it is not blank, and it is
				// committed right away.
				if(installId.isEmpty()) {
					if(intentInstallId != null) {
						if(!intentInstallId.trim().isEmpty()) {
							installId = intentInstallId.trim();
							statsEditor.putString("instId2", installId);
							statsEditor.commit();
						}
					}
				}
				if(soundExtra != null) {
					if(!soundExtra.trim().isEmpty()) {
						// "1" turns sound on and any other non-blank value turns it off.
						setSound(soundExtra.equals("1"));
					}
				}
			}
		}
		instance = this;
	}

	public void saveSettings() {
		settingsEditor.putBoolean("sndOk", soundOn);
		settingsEditor.putBoolean("rateDSCn", rateCancelled);
		settingsEditor.putBoolean("rateDSOk", rateAccepted);
		settingsEditor.commit();
	}

	public void setSound(boolean sound) {
		// Returns early when nothing changes, so no preference write takes place.
		if(sound == soundOn) {
			return;
		}
		soundOn = sound;
		SoundBank.setMuted(!soundOn);
		MusicController.setMuted(!soundOn);
		saveSettings();
	}
}
