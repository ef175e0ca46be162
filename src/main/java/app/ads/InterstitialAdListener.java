/*
 * Handles interstitial events for one AdManager. Clicks are counted per game outcome and
 * persisted, and a close requests the next ad and notifies closeCallback. Clicks, closes, opens,
 * loads and load failures are all reported through stateCallback when it is set. Each of those
 * handlers also calls postAdState, which passes on only the loaded state.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import app.log.Logger;

public class InterstitialAdListener extends AdListener {
	public final AdManager manager;

	public InterstitialAdListener(AdManager manager) {
		this.manager = manager;
	}

	/**
	 * A state of -1 or any other value counts nothing; a missing editor throws inside the try
	 * after the count has risen, and that exception is ignored.
	 */
	@Override
	public void onAdClicked() {
		// state 2: win, 3: loss, 4: break
		try { switch (manager.interstitialState) {
		case 2:
			manager.winCount++;
			manager.prefsEditor.putInt("fAdOpenWin", manager.winCount);
			break;
		case 3:
			manager.lossCount++;
			manager.prefsEditor.putInt("fAdOpenLos", manager.lossCount);
			break;
		case 4:
			manager.breakCount++;
			manager.prefsEditor.putInt("fAdOpenBrk", manager.breakCount);
		}} catch (Exception ignored) {}
		if (manager.prefsEditor != null) manager.prefsEditor.commit();
		if (manager.stateCallback != null) manager.stateCallback.onResult(true);
		AdManager.postAdState(manager, false, 3);
	}

	@Override
	public void onAdClosed() {
		if (manager.stateCallback != null) manager.stateCallback.onResult(true);
		manager.activity.runOnUiThread(new Runnable() { public void run() {
			// The reload and the state reset happen only when a game state was attached, and the
			// load is skipped if one is already running; closeCallback is called either way.
			if (manager.interstitialState != -1) { if (!manager.interstitialAd.isLoading())
				manager.interstitialAd.loadAd(new AdRequest.Builder().build()); manager.interstitialState = -1; }
			if (manager.closeCallback != null) manager.closeCallback.onResult(0);
		}});
		AdManager.postAdState(manager, false, 2);
	}

	@Override
	public void onAdFailedToLoad(LoadAdError adError) {
		int errCode = adError.getCode();
		Logger.debug("Admob", "FullScr failed: " + errCode);
		// As with the banner, only error code 3 reports true.
		if (manager.stateCallback != null) manager.stateCallback.onResult(errCode == 3);
		AdManager.postAdState(manager, false, 1);
	}

	@Override
	public void onAdLeftApplication() {
	}

	@Override
	public void onAdOpened() {
		if (manager.stateCallback != null) manager.stateCallback.onResult(true);
		AdManager.postAdState(manager, false, 4);
	}

	@Override
	public void onAdLoaded() {
		Logger.debug("Admob", "FullScr loaded");
		if (manager.stateCallback != null) manager.stateCallback.onResult(true);
		// This is the only event that sets interstitialLoaded true.
		AdManager.postAdState(manager, true, 0);
	}

}
