package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.FullScreenAd;

/**
 * Stand-in for Google Mobile Ads' RewardedInterstitialAd (20.x–22.x): loads answer on the main
 * thread, show shows nothing and runs shown, impression, reward, dismissed.
 */
public class RewardedInterstitialAd extends FullScreenAd {

    private RewardedInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback loadCallback) {
        deliverLoad(new RewardedInterstitialAd(), loadCallback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Always grants the reward, where the SDK grants it only once the user earns it.
        runShow(listener);
    }
}
