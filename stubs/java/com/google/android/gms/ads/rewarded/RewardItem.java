package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the ads SDK's earned reward (the SDK is not on Maven Central and ad services are not rebuilt).
 */
public interface RewardItem {
}
