package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad event listener (the SDK is not on Maven Central and ad services are not rebuilt).
 * The stand-in's ads call it on the main thread.
 */
public abstract class AdListener {
	public void onAdClicked() {}
	public void onAdClosed() {}
	public void onAdFailedToLoad(LoadAdError error) {}
	public void onAdLeftApplication() {}
	public void onAdOpened() {}
	public void onAdLoaded() {}
}
