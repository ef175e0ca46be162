/*
 * Requests a new interstitial unless one is already loading; interstitialAd must already exist, so
 * initialization must have created it.
 */
package app.ads;

import com.google.android.gms.ads.AdRequest;

public class InterstitialLoadTask implements Runnable {
	public final AdManager manager;

	public InterstitialLoadTask(AdManager manager) {
		this.manager = manager;
	}

	public void run() {
		if (!manager.interstitialAd.isLoading()) {
			manager.interstitialAd.loadAd(new AdRequest.Builder().build());
		}
	}
}
