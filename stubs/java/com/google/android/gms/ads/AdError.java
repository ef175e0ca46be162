package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's error (the SDK is not on Maven Central and ad services are not rebuilt).
 */
public class AdError {
	private final int code;

	public AdError(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
