package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAd;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (20.x–22.x): loads answer on the main thread,
 * show shows nothing and runs shown, impression, dismissed.
 */
public class InterstitialAd extends FullScreenAd {

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        // Ignores the ad unit ID and request; the outcome follows AdLoads.fail only.
        deliverLoad(new InterstitialAd(), loadCallback);
    }

    public void show(Activity activity) {
        runShow(null);
    }
}
