package com.tradplus.ads.open.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

import standin.AdLoads;

/**
 * Stand-in for TradPlus' TPInterstitial: loadAd answers onAdLoaded on the main thread (onAdFailed
 * while {@link AdLoads#fail} is set); showAd shows nothing and runs impression, then closed.
 */
public class TPInterstitial {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected InterstitialAdListener listener;
    private boolean ready = false;

    /**
     * Both arguments are ignored; TradPlus loads ads for the given ad unit.
     */
    public TPInterstitial(Context context, String adUnitId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AdLoads.fail) {
                    ready = false;
                    if (listener != null) listener.onAdFailed(new TPAdError(3, "No fill."));
                } else {
                    ready = true;
                    if (listener != null) listener.onAdLoaded(new TPAdInfo());
                }
            }
        });
    }

    /**
     * Does nothing unless an ad is ready; the ad is used up by the show.
     */
    public void showAd(Activity activity, String sceneId) {
        if (!ready) {
            return;
        }
        ready = false;
        // No ad appears and the video and click callbacks never fire, unlike TradPlus, which shows
        // a full-screen ad.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    TPAdInfo info = new TPAdInfo();
                    listener.onAdImpression(info);
                    onAdShown(info);
                    listener.onAdClosed(info);
                }
            }
        });
    }

    /** Between impression and closed; the rewarded kind reports its reward here. */
    protected void onAdShown(TPAdInfo info) {
    }
}
