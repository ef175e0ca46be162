package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the ads SDK's full-screen ad (the SDK is not on Maven Central and ad services are not rebuilt):
 * a load reports success, a show reports opened and then closed, each through the listener on the main thread.
 */
public class InterstitialAd {
	private final Handler main = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener;
	private boolean loading;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		loading = true;
		main.post(new Runnable() { public void run() {
			loading = false;
			loaded = true;
			if (listener != null) listener.onAdLoaded();
		}});
	}

	/** An ad is shown once; it must be loaded again before the next show. */
	public void show() {
		if (!loaded) return;
		loaded = false;
		main.post(new Runnable() { public void run() {
			Log.i("Ads", "interstitial ad shown");
			if (listener != null) listener.onAdOpened();
		}});
		main.post(new Runnable() { public void run() {
			if (listener != null) listener.onAdClosed();
		}});
	}
}
