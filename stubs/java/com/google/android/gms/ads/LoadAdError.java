package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's load error (the SDK is not on Maven Central and ad services are not rebuilt).
 */
public class LoadAdError extends AdError {
	public LoadAdError(int code) {
		super(code);
	}
}
