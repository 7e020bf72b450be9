package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/**
 * Stand-in for Google Mobile Ads' AdLoadCallback (20.x–22.x), the base of the load callbacks of
 * the full-screen ads.
 */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(@NonNull AdT ad) {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
    }
}
