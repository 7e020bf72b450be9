package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import standin.AdLoads;

/**
 * Not part of Google Mobile Ads' API: what the stand-in full-screen ads (app open, interstitial,
 * rewarded, rewarded interstitial) share. Loads and shows answer on the main thread; a show shows
 * nothing and runs the full-screen callbacks in order.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Answers onAdLoaded with the ad, or, while {@link AdLoads#fail} is set, onAdFailedToLoad with
     * a no-fill error (code 3, as the SDK's ERROR_CODE_NO_FILL).
     */
    protected static <AdT> void deliverLoad(final AdT ad, final AdLoadCallback<AdT> loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AdLoads.fail) {
                    loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
                } else {
                    loadCallback.onAdLoaded(ad);
                }
            }
        });
    }

    /**
     * Runs shown, impression, the reward (when rewardListener is given) and dismissed.
     */
    protected void runShow(final OnUserEarnedRewardListener rewardListener) {
        // Each call runs the whole sequence again and none fails, whereas the SDK shows an ad only
        // once and answers a repeated show with onAdFailedToShowFullScreenContent.
        final FullScreenContentCallback callback = fullScreenContentCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(new RewardItem() {
                    });
                }
                if (callback != null) {
                    // Dismissed follows in the same message right after shown, where the SDK waits
                    // for the user to close the ad.
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
