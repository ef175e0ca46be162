package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the ads SDK's rewarded load callback (the SDK is not on Maven Central and ad services are not rebuilt).
 */
public abstract class RewardedAdLoadCallback {
	public void onRewardedAdLoaded() {}
	public void onRewardedAdFailedToLoad(LoadAdError error) {}
}
