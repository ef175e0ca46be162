package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request (the SDK is not on Maven Central and ad services are not rebuilt).
 */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
