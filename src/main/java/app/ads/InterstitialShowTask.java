/*
 * Shows the interstitial when one is ready; otherwise it starts a load unless one is running, so a
 * later run can show it.
 */
package app.ads;

import com.google.android.gms.ads.AdRequest;

public class InterstitialShowTask implements Runnable {
	public final AdManager manager;

	public InterstitialShowTask(AdManager manager) {
		this.manager = manager;
	}

	public void run() {
		if (manager.interstitialAd.isLoaded()) {
			manager.interstitialAd.show();
		} else {
			if (!manager.interstitialAd.isLoading())
				manager.interstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}
}
