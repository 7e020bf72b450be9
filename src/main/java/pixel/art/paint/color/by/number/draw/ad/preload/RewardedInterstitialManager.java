/*
 * Preloads and shows one AdMob rewarded interstitial and reports its lifecycle through EventBus.
 * loadAd requests an ad for the activity from the last getInstance call. On success it stores the
 * ad, its load time and the loaded flag, and attaches a full-screen callback that updates
 * AdTimeChecker and posts impression and closed events. showAd shows only an ad that isAdLoaded
 * accepts and passes this object as the reward listener, so onUserEarnedReward posts the rewarded
 * event. After dismissal or a show failure the ad reference is dropped and nothing here starts a
 * reload; callers use loadIfNeeded for the next ad.
 */
package pixel.art.paint.color.by.number.draw.ad.preload;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Date;

import pixel.art.paint.color.by.number.draw.ad.AdTimeChecker;
import pixel.art.paint.color.by.number.draw.event.RewardedInterstitialImpressionEvent;
import pixel.art.paint.color.by.number.draw.event.RewardedInterstitialClosedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardedInterstitialRewardedEvent;

public class RewardedInterstitialManager extends AdListener implements OnUserEarnedRewardListener {
    private static RewardedInterstitialManager instance;
    /**
     * Replaced by each getInstance call, so loadAd and showAd use the activity passed last. get()
     * may return null once that activity has been garbage-collected.
     */
    private static WeakReference<Activity> activityRef;
    private static boolean loaded = false;
    private final static String TAG = "a";
    private RewardedInterstitialAd rewardedAd;
    boolean isLoading = false;
    /**
     * Epoch milliseconds of the last successful load; stays 0 until the first load succeeds.
     */
    private long loadTimeMillis = 0;

    private boolean loadFailed = false;

    private RewardedInterstitialManager() {
    }

    /**
     * Each call rebinds the activity even when the instance already exists, so calling from a new
     * screen moves later loads and shows to that screen.
     */
    public static RewardedInterstitialManager getInstance(Activity context) {
        setActivity(context);
        if (instance == null) {
            instance = new RewardedInterstitialManager();
        }
        return instance;
    }

    private static void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Lets the anonymous callbacks log with this class's tag.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * True when the last load is younger than n hours. For example, a load 61 minutes ago with n =
     * 1 gives 3660000, which is not below 3600000, so false. Before any load, loadTimeMillis is 0
     * and the result is false.
     */
    private boolean wasLoadedWithinHours(long n) {
        long dateDifference = (new Date()).getTime() - this.loadTimeMillis;
        long maxAgeMillis = 3600000L * n;
        return dateDifference < maxAgeMillis;
    }

    /**
     * True only for a non-null ad, loaded under an hour ago, not yet shown. When the condition
     * throws, the result is loaded's own value.
     */
    public boolean isAdLoaded() {
        boolean ret = loaded;
        try {
            if (rewardedAd != null && wasLoadedWithinHours(1) && loaded) ret = true;
            else ret = false;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return ret;
    }

    /**
     * Requests a load only when none is in flight and the held ad is missing, over an hour old, or
     * already shown; otherwise the current ad is kept.
     */
    public void loadIfNeeded() {
        try {
            if (!isLoading) {
                if (rewardedAd == null) {
                    Log.i(TAG, "load ::admob full reward ad!==null == rewardedInterstitialAd)");
                    loadAd();
                } else if (!wasLoadedWithinHours(1)) {
                    Log.i(TAG, "load ::admob full reward ad!==!wasLoadTimeLessThanNHoursAgo");
                    loadAd();
                } else {
                    if (!loaded) {
                        Log.i(TAG, "load ::admob full reward ad!==!isShow");
                        loadAd();
                    }
                }
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    public void loadAd() {
        try {
            // loaded drops to false first, so isAdLoaded rejects the old ad while the new request
            // runs. isLoading blocks loadIfNeeded until a callback clears it.
            loaded = false;
            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            // A new callback object is built for each request and reaches this manager through
            // RewardedInterstitialManager.this.
            RewardedInterstitialAd.load(activityRef.get(), "YOUR_ADMOB_REWARDED_INTERSTITIAL_AD_UNIT_ID", adRequest, new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                    isLoading = false;
                    loadFailed = false;
                    loaded = true;
                    RewardedInterstitialManager.this.rewardedAd = rewardedInterstitialAd;
                    // Starts the one-hour window checked by isAdLoaded and loadIfNeeded.
                    loadTimeMillis = (new Date()).getTime();

                    // Registered on each new ad when it loads, so the callback is in place before
                    // showAd runs.
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Stamps FULL_AD_INTERVAL at close, so FullAdManager's interval checks
                            // count from the end of this ad. It then clears the show flag, drops
                            // the ad so it cannot be shown twice, and posts
                            // RewardedInterstitialClosedEvent for listeners.
                            Log.i(getTag(), "onAdDismissedFullScreenContent");
                            // Called when fullscreen content is dismissed.
                            AdTimeChecker.recordTime("FULL_AD_INTERVAL");
                            AdTimeChecker.setAdShown(false);
                            RewardedInterstitialManager.this.rewardedAd = null;

                            EventBus.getDefault().post(new RewardedInterstitialClosedEvent());
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Unlike dismissal, a failed show records no time and posts no event,
                            // so the interval is unaffected.
                            Log.i(getTag(), "onAdFailedToShowFullScreenContent");
                            // Called when fullscreen content failed to show.
                            AdTimeChecker.setAdShown(false);
                            // Don't forget to set the ad reference to null so you
                            // don't show the ad a second time.
                            RewardedInterstitialManager.this.rewardedAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Posted from the impression callback, which is separate from
                            // onUserEarnedReward.
                            EventBus.getDefault().post(new RewardedInterstitialImpressionEvent());
                            // Called when an impression is recorded for an ad.
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Sets AD_SHOW_STATUS, so AdTimeChecker.isAdShown stays true until
                            // dismissal or a show failure clears it.
                            AdTimeChecker.setAdShown(true);
                            Log.i(getTag(), "onAdShowedFullScreenContent");
                            // Called when ad is shown.
                        }
                    });

                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load leaves no ad and clears isLoading, so the next loadIfNeeded
                    // call retries straight away.
                    Log.e(getTag(), "onAdFailedToLoad");
                    RewardedInterstitialManager.this.rewardedAd = null;
                    isLoading = false;
                    loadFailed = true;
                    loaded = false;
                    // Builds a one-line summary of the error's domain, code and message for the
                    // log.
                    String message = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                    Log.i(getTag(), "AdMobFullReward::admob-->is error->" + message);
                }
            });
        } catch (Throwable ignored) {
            // A synchronous throw means no callback will fire, so the flags are reset here to
            // allow a retry.
            loaded = false;
            isLoading = false;
            ignored.printStackTrace();
        }
    }

    /**
     * Passing this as the listener routes the reward to onUserEarnedReward. loaded is cleared
     * after show so loadIfNeeded will reload.
     */
    public void showAd() {
        try {
            // The isAdLoaded gate means a stale (over an hour old) or already shown ad is skipped
            // silently, and the caller gets no result to tell it so.
            if (isAdLoaded()) {
                Log.i("admob", "Admob::showFullRewardAd!!!");
                rewardedAd.show(activityRef.get(), this);
                // loaded is cleared without waiting for the callbacks, so calling showAd again
                // right away does nothing.
                loaded = false;
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * The SDK calls this through the listener passed in showAd. Posting
     * RewardedInterstitialRewardedEvent is how other code is told that a reward was earned.
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        EventBus.getDefault().post(new RewardedInterstitialRewardedEvent());
        Log.i("ColorPaintActivity", "onUserEarnedReward--->Admob::get full rewarded ad tips!!!!!!!!!!!!!!!!!");
    }
}
