/*
 * Reacts to banner ad events for one AdManager. Each click raises and persists the click total,
 * and clicks, opens, loads and load failures are reported through the manager's stateCallback when
 * one is set.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import app.log.Logger;

public class BannerAdListener extends AdListener {
	public final AdManager manager;

	public BannerAdListener(AdManager manager) {
		this.manager = manager;
	}

	@Override
	public void onAdClicked() {
		// The in-memory count rises even when no editor is present, so it can run ahead of the
		// stored value.
		manager.bannerClickCount++;
		if (manager.prefsEditor != null) {
			manager.prefsEditor.putInt("cntAdOpened", manager.bannerClickCount);
			manager.prefsEditor.commit();
		}
		if (manager.stateCallback != null) manager.stateCallback.onResult(true);
	}

	@Override
	public void onAdFailedToLoad(LoadAdError adError) {
		int errCode = adError.getCode();
		Logger.debug("Admob", "banner failed to load: " + errCode);
		// Only error code 3 reports true; any other failure reports false.
		if (manager.stateCallback != null) manager.stateCallback.onResult(errCode == 3);
	}

	@Override
	public void onAdLeftApplication() {
	}

	@Override
	public void onAdOpened() {
		if (manager.stateCallback != null) manager.stateCallback.onResult(true);
	}
	
	@Override
	public void onAdLoaded() {
		Logger.debug("Admob", "banner loaded");
		if (manager.stateCallback != null) manager.stateCallback.onResult(true);
		// The background reset and relayout are posted to the UI thread so that the view is
		// changed there.
		manager.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				manager.bannerView.setBackgroundColor(manager.activity.getResources().getColor(android.R.color.transparent));
				manager.bannerView.requestLayout(); }
		});
	}

	@Override
	public void onAdClosed() {
	}
}
