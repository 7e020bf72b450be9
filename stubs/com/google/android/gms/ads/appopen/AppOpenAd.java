package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAd;

/**
 * Stand-in for Google Mobile Ads' AppOpenAd (20.x–22.x, load with an orientation): loads answer on
 * the main thread, show shows nothing and runs shown, impression, dismissed.
 */
public class AppOpenAd extends FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, int orientation, AppOpenAdLoadCallback loadCallback) {
        // Ignores the ad unit ID, request and orientation; every load succeeds unless AdLoads.fail
        // is set.
        deliverLoad(new AppOpenAd(), loadCallback);
    }

    public void show(Activity activity) {
        runShow(null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
