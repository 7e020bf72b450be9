package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardItem (20.x–22.x); the app only receives it.
 */
public interface RewardItem {
}
