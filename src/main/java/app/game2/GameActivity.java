/*
 * Base activity that hosts the game's GL view. onCreate registers the instance in activeInstance,
 * casts itself to MainActivity to fill in layout, view ids and log tag, sets the window to
 * fullscreen without a title before inflating the layout, then restores the timer statistics,
 * locates the GLView and creates the context provider, settings and ad manager. Lifecycle and
 * key-up handlers are final; resume and pause are forwarded to the GLView and MusicController, and
 * key presses go to the Screen held in GLView.gameState.
 */
package app.game2;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdSize;

import app.prefs.AppSettings;
import app.game.screen.GameScreen;
import app.ads.AdStats;
import app.ads.AdException;
import app.ads.AdManager;
import app.ads.ContextProvider;
import app.log.Logger;
import app.game2.audio.MusicController;

import mobi.nullkm.logoquiz.MainActivity;
import mobi.nullkm.logoquiz.R;
import mobi.teldebex.gamelib.GLView;

import org.acra.ACRA;

public abstract class GameActivity extends Activity {
	public AdManager adController;
	public int layoutRes = -1;
	public int frameId = -1;
	public int glSurfaceId = -1;
	public GLView glView = null;
	public String logTag = null;
	public ContextProvider contextProvider;
	public final SocialHelper socialHelper = new SocialHelper();
	public static GameActivity activeInstance = null;	 // current instance

	public final AdManager getAdController() { return adController; }

	public int getAdHeight()
	{
		// Height is 0 without a banner unit id; otherwise the configured banner height, or the
		// standard banner height when that is 0.
		return adController.bannerUnitId == null ? 0 :
				adController.bannerHeight != 0 ? adController.bannerHeight : AdSize.BANNER.getHeight();
	}

	public void hideSystemUi() 
	{ 
		if (frameId != 0)
		{
			// From API 19 IMMERSIVE_STICKY is added so bars hide again after a swipe; this runs
			// from both onPostCreate and onResume because the system can restore the bars when the
			// activity returns.
			findViewById(frameId).setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 
					/* KitKat or newer*/
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LOW_PROFILE |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
						/* for JellyBean or before */
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LOW_PROFILE |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
						View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		hideSystemUi();
	}

	public boolean shouldHandleBack() { return true; }

	@Override
	public final void onResume()
	{
		super.onResume();

		hideSystemUi();
		glView.onResume();
		MusicController.resume();
	}

	@Override
	public final void onPause()
	{
		// The GL view and music are paused before super.onPause.
		glView.onPause();
		MusicController.pause();
		super.onPause();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		activeInstance = this;

		// layout, view ids and log tag of the game
		final GameActivity game = (MainActivity) this;
		game.layoutRes = R.layout.main;
		game.glSurfaceId = R.id.glSurface;
		game.frameId = R.id.main_frame;
		game.logTag = "QUIZ";

		if (layoutRes == -1) throw new AdException(20, 0);
		if (glSurfaceId == -1) throw new AdException(20, 1);
		if (frameId == -1) throw new AdException(20, 2);
		if (logTag == null) throw new AdException(20, 3);
		Logger.init(logTag, true);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The title feature must be requested before setContentView; a failure is logged and
		// reported silently through ACRA, and startup continues.
		try { requestWindowFeature(Window.FEATURE_NO_TITLE); }
		catch (Exception e) { Logger.error("onCrt", "Exc. in reqWndFt"); ACRA.getErrorReporter().handleSilentException(e); }
		
		super.onCreate(savedInstanceState);

		setContentView(layoutRes);

		// restore the stored timer values and add the time passed since the last run
		final Activity activity = activeInstance;
		if (!AdStats.initialized)
		{
			// The timer preferences and their editor are opened once per process, guarded by the
			// static flag.
			AdStats.prefsEditor = (AdStats.prefs = activity.getSharedPreferences("timer", MODE_PRIVATE)).edit();
			AdStats.initialized = true;
		}
		final long elapsedRealtime = SystemClock.elapsedRealtime();
		AdStats.globalTime = AdStats.prefs.getLong("globTm", 0L);
		AdStats.statRealTime = AdStats.prefs.getLong("statRTm", 0L);
		AdStats.statGameTime = AdStats.prefs.getLong("statGTm", 0L);
		// elapsedRealtime counts from boot, and a missing stored stamp defaults to now, so a first
		// run adds nothing; stored 5000 and now 8000 adds 3000, while stored 9000 and now 2000
		// (after a reboot) adds the whole 2000.
		final long lastElapsed = AdStats.prefs.getLong("lastElMSec", elapsedRealtime);
		AdStats.lastElapsed = lastElapsed;
		if (elapsedRealtime >= lastElapsed)
			AdStats.globalTime = elapsedRealtime - lastElapsed + AdStats.globalTime;
		else
			AdStats.globalTime += elapsedRealtime;
		// The stamp is moved to now and saved so the next launch measures from this point.
		AdStats.lastElapsed = elapsedRealtime;
		AdStats.saveStats();

		// create view
		glView = findViewById(glSurfaceId);

		contextProvider = new ContextProvider(this);
		new AppSettings(activeInstance);		

		initializeAds(R.id.adView);
		GameScreen.resourceArrayId = R.array.promo_games_info;

		// Hardware volume keys then adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		shouldHandleBack();

		final Screen screen = GLView.gameState;
		// The screen's handleKey result is not used; the key is still passed to super.
		if (screen != null) screen.handleKey(keyCode);

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Every key-up is reported as consumed without calling super.
		return true;
	}

	@Override
	public final void onStop()
	{
		super.onStop();
	}

	/**
	 * Creates the ad manager
	 * @param adViewId id of ad view container
	 */
	final void initializeAds(Integer adViewId)
	{
		// Test mode is off, so AdManager is created with the live ids below.
		AdManager.testMode = false;
		adController = new AdManager(this,
				3742814199361202L,  
				1654776975L,
				adViewId,
				3131510174L,
				6396519373L,
				6966327516L

				);
	}

}
