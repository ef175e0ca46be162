package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ads SDK's mediation adapter state (the SDK is not on Maven Central and ad services are not
 * rebuilt). The stand-in has no adapters.
 */
public interface AdapterStatus {
}
