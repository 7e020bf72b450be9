package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' InitializationStatus (20.x–22.x); the app only receives it.
 */
public interface InitializationStatus {
}
