/*
 * Preloads and shows a single AdMob interstitial and tracks how fresh it is. loadAd starts an
 * asynchronous InterstitialAd.load, and its callback stores the ad, its load time and the loaded
 * flag. isAdLoaded accepts an ad only while it is under an hour old and not yet shown. showAd
 * attaches the full-screen callback, which copies the show state into AdTimeChecker and starts a
 * new load after dismissal, so a fresh ad is prepared once the previous one closes. The context
 * comes from the last getInstance call and is held through a WeakReference.
 */
package pixel.art.paint.color.by.number.draw.ad.preload;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pixplicity.sharp.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Date;

import pixel.art.paint.color.by.number.draw.ad.AdTimeChecker;

public class InterstitialManager extends AdListener {
    private static final String TAG = "b";
    /**
     * Replaced on every getInstance call, so loads use the most recent context. get() may return
     * null once that context has been garbage-collected.
     */
    private static WeakReference<Context> contextRef;
    private static boolean loaded = false;
    private static InterstitialManager instance;
    private boolean loadFailed = false;
    boolean isLoading = false;
    private InterstitialAd interstitialAd;
    /**
     * Epoch milliseconds of the last successful load; stays 0 until the first load succeeds.
     */
    private long loadTimeMillis = 0;

    private InterstitialManager() {
    }

    /**
     * Overwrites the stored context on each call, even when the instance already exists.
     */
    public static InterstitialManager getInstance(Context context) {
        setContext(context);
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    private static Context getContext() {
        return contextRef.get();
    }

    private static void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * True when the last load is younger than n hours. For example, n = 1 and a load 59 minutes
     * ago gives 3540000 < 3600000, so true. While loadTimeMillis is still 0, the difference is the
     * whole time since the epoch, so the result is false.
     */
    private boolean wasLoadedWithinHours(long n) {
        long dateDifference = (new Date()).getTime() - this.loadTimeMillis;
        long maxAgeMillis = 3600000L * n;
        return dateDifference < maxAgeMillis;
    }

    /**
     * True only for a non-null ad loaded under an hour ago whose loaded flag has not been cleared
     * by showAd or by a new load. ret starts from loaded, so a throw inside the check returns that
     * flag.
     */
    public boolean isAdLoaded() {
        boolean ret = loaded;
        try {
            if (interstitialAd != null && wasLoadedWithinHours(1) && loaded) ret = true;
            else ret = false;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return ret;
    }

    /**
     * Starts a load only when none is in flight and the current ad is missing, older than an hour,
     * or already shown; a fresh, unshown ad is kept.
     */
    public void loadIfNeeded() {
        try {
            if (!isLoading) {
                if (interstitialAd == null) {
                    LogUtil.i(TAG, "loadDialogAd::admob full ad!==null==mInterstitial");
                    loadAd();
                } else if (!wasLoadedWithinHours(1)) {
                    LogUtil.i(TAG, "loadDialogAd::admob full ad!==!wasLoadTimeLessThanNHoursAgo");
                    loadAd();
                } else {
                    if (!loaded) {
                        LogUtil.i(TAG, "loadDialogAd::admob full ad!==!isShow");
                        loadAd();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.i(TAG, "loadDialogAd::admob Error in try/catch!");
        }
    }

    public void loadAd() {
        try {
            // Set before the request so later loadIfNeeded calls do nothing until a callback
            // clears it. loaded is cleared so isAdLoaded reports false while the load runs.
            isLoading = true;
            loaded = false;
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(getContext(), "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID", adRequest, loadCallback);
        } catch (Throwable ignored) {
            // If load throws synchronously, no callback will run, so the flags are reset here to
            // let loadIfNeeded try again.
            loaded = false;
            isLoading = false;
            ignored.printStackTrace();
        }
    }

    /**
     * Shows any non-null ad without checking its age. loaded is cleared first, so isAdLoaded
     * turns false at once.
     */
    public void showAd(Activity context) {
        try {
            if (interstitialAd != null) {

                interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                Log.i("admob", "Admob::showFullAd!!!");

                loaded = false;


                interstitialAd.show(context);
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Both outcomes clear isLoading. Failure also drops the ad, so the next loadIfNeeded call
     * requests a new one.
     */
    private InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            Log.d(TAG, loadAdError.toString());
            loaded = false;
            loadFailed = true;
            isLoading = false;
            interstitialAd = null;
            Log.d(TAG, "admob fullad::onAdFailedToLoad");
        }

        @Override
        public void onAdLoaded(@NonNull InterstitialAd ad) {
            interstitialAd = ad;
            // Starts the one-hour freshness window used by isAdLoaded and loadIfNeeded.
            loadTimeMillis = (new Date()).getTime();
            loaded = true;
            loadFailed = false;
            isLoading = false;
            Log.d(TAG, "admob fullad::onAdLoaded");
        }
    };

    /**
     * Attached in showAd just before each show.
     */
    private FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            AdTimeChecker.setAdShown(false);
            // The shown ad is dropped before reloading so it is not offered again. The reload
            // below repeats loadAd's steps inline, including the flag reset when the call throws
            // synchronously.
            interstitialAd = null;
            Log.d("TAG", "The ad was dismissed.");
            try {
                loaded = false;
                isLoading = true;
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(getContext(), "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID", adRequest, loadCallback);
            } catch (Throwable ignored) {
                loaded = false;
                isLoading = false;
                ignored.printStackTrace();
            }

        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show.
            AdTimeChecker.setAdShown(false);
            // No reload starts here; the next loadIfNeeded call sees a null ad and requests one.
            interstitialAd = null;
            Log.d("TAG", "The ad failed to show.");
        }

        // Copied into AD_SHOW_STATUS, so AdTimeChecker.isAdShown reports an ad on screen until
        // dismissal or a show failure clears it.
        @Override
        public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            AdTimeChecker.setAdShown(true);
            Log.d("TAG", "The ad was shown.");
        }
    };

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }
}
