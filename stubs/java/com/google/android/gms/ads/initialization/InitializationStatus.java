package com.google.android.gms.ads.initialization;

import java.util.Map;

/**
 * Stand-in for the ads SDK's initialisation result (the SDK is not on Maven Central and ad services are not rebuilt).
 */
public interface InitializationStatus {
	Map<String, AdapterStatus> getAdapterStatusMap();
}
