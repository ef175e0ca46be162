package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

/**
 * Stand-in for the ads SDK's rewarded show callback (the SDK is not on Maven Central and ad services are not rebuilt).
 */
public abstract class RewardedAdCallback {
	public void onRewardedAdOpened() {}
	public void onRewardedAdClosed() {}
	public void onRewardedAdFailedToShow(AdError error) {}
	public abstract void onUserEarnedReward(RewardItem reward);
}
