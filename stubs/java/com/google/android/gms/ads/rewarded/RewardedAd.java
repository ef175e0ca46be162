package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the ads SDK's rewarded ad (the SDK is not on Maven Central and ad services are not rebuilt):
 * a load reports success; a show reports opened, the reward, then closed, each on the main thread.
 */
public class RewardedAd {
	/** Set by a test's own call only: loads then fail with "no fill" (error code 3). */
	public static boolean noFill;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final String adUnitId;
	private boolean loaded;

	public RewardedAd(Context context, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
		main.post(new Runnable() { public void run() {
			if (noFill) {
				callback.onRewardedAdFailedToLoad(new LoadAdError(3));
				return;
			}
			loaded = true;
			callback.onRewardedAdLoaded();
		}});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** An ad is shown once; a new RewardedAd is needed for the next show. */
	public void show(Activity activity, final RewardedAdCallback callback) {
		if (!loaded) return;
		loaded = false;
		main.post(new Runnable() { public void run() {
			Log.i("Ads", "rewarded ad shown");
			callback.onRewardedAdOpened();
		}});
		main.post(new Runnable() { public void run() {
			callback.onUserEarnedReward(new RewardItem() {});
		}});
		main.post(new Runnable() { public void run() {
			callback.onRewardedAdClosed();
		}});
	}
}
