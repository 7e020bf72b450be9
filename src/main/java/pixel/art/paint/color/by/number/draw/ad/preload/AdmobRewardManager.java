/*
 * Loads, holds and shows one AdMob rewarded ad through a single shared instance. loadAd starts a
 * request unless one is already in flight or a fresh loaded ad is held. loadCallback then stores
 * the ad and its load time, or clears it, and posts the outcome on the default EventBus. showAd
 * attaches fullScreenCallback and reports earned rewards; the callbacks reset
 * AppOpenAdController.adShowed and AdTimeChecker's shown flag, and drop the ad once it is
 * dismissed or fails to show. Callers check isReady before showAd and call loadAd again after a
 * close to have the next ad ready.
 */
package pixel.art.paint.color.by.number.draw.ad.preload;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.pixplicity.sharp.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Date;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ad.AdTimeChecker;
import pixel.art.paint.color.by.number.draw.ad.AppOpenAdController;
import pixel.art.paint.color.by.number.draw.event.RewardAdClosedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadFailedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdShownEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdRewardedEvent;

public class AdmobRewardManager extends AdListener {
    private static final String TAG = "c";
    private static AdmobRewardManager instance = null;
    private RewardedAd rewardedAd;
    private static boolean loaded = false;
    private boolean loading = false;
    private static WeakReference<Context> contextRef;

    private AdmobRewardManager() {
    }

    /**
     * Here is a singleton pattern.
     */
    public static AdmobRewardManager getInstance(Context context) {
        // Each call replaces the stored context, even when the instance already exists. It is held
        // weakly, so the manager does not keep an Activity alive.
        setContext(context);
        if (instance == null) {
            instance = new AdmobRewardManager();
        }
        return instance;
    }

    private static void setContext(Context c) {
        contextRef = new WeakReference<>(c);
    }


    /**
     * True while fewer than numHours hours have passed since loadTime. With numHours 1 the limit
     * is 3,600,000 ms: an ad loaded at t is fresh at t+3,599,999 and stale at t+3,600,000. Before
     * any load, loadTime is 0, so the difference is the whole epoch time and the result is false.
     */
    private boolean isFresh(long numHours) {
        return (new Date()).getTime() - loadTime < numHours * 3600 * 1000;
    }

    public boolean isReady() {
        // All three must hold: an ad object is held, it loaded under an hour ago, and showAd has
        // not cleared loaded since.
        return rewardedAd != null && isFresh(1) && loaded;
    }

    public void loadAd() {
        try {
            LogUtil.i("reward-ad", "  loadAd mLoading==>>" + loading);
            // Blocks a second request until loadCallback answers. loading returns to false only in
            // a callback or in the catch below.
            if (loading) {
                return;
            }
            // This is the isReady condition. A usable ad is kept; an ad older than an hour, or one
            // already passed to showAd, triggers a new request.
            if (rewardedAd != null && isFresh(1) && loaded) {
                return;
            }
            loading = true;
            // Cleared before the request so isReady stays false until onAdLoaded runs.
            loaded = false;
            AdRequest adRequest = new AdRequest.Builder().build();
            String unitId = "YOUR_ADMOB_REWARDED_UNIT_ID";
            // The application context is used rather than contextRef, so the request is not tied
            // to an Activity.
            RewardedAd.load(App.getAppContext(), unitId, adRequest, loadCallback);
        } catch (Throwable e) {
            // If building or starting the request throws, loading is reset so a later loadAd can
            // retry.
            loading = false;
            e.printStackTrace();
        }
    }


    RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            // On failure the ad and both flags are cleared. The event carries the SDK error code
            // and 5, the same value showAd writes into adType.
            loading = false;
            rewardedAd = null;
            AppOpenAdController.getInstance().adShowed = false;
            loaded = false;
            int errorCode = adError.getCode();
            LogUtil.i("reward-ad", "  onRewardedVideoAdFailedToLoad==>>" + errorCode);
            EventBus.getDefault().post(new RewardAdLoadFailedEvent(errorCode, 5));
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            LogUtil.i("reward-ad", "  onRewardedVideoAdLoaded==>>");
            // The qualified this is needed because the parameter shadows the field of the same
            // name.
            AdmobRewardManager.this.rewardedAd = rewardedAd;
            // Starts the one-hour window that isFresh measures.
            loadTime = (new Date()).getTime();
            loading = false;
            loaded = true;
            EventBus.getDefault().post(new RewardAdLoadedEvent(5));
        }
    };

    /**
     * Returns true only when an ad was held and show returned without throwing. It does not check
     * freshness or loaded; that is what isReady is for.
     */
    public boolean showAd(Activity activity) {
        boolean success = false;
        try {
            if (rewardedAd != null) {
                // Cleared at once so isReady and loadAd treat this ad as spent. rewardedAd itself
                // stays set until a full-screen callback nulls it.
                loaded = false;
                // Attached before show so that dismissal and show failures reach this manager.
                rewardedAd.setFullScreenContentCallback(fullScreenCallback);
                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        EventBus.getDefault().post(new RewardAdRewardedEvent(5));
                        AppOpenAdController.getInstance().adShowed = false;
                    }
                });
                // adShowed is set true here and set back to false by the impression, reward,
                // dismiss and failure callbacks.
                AppOpenAdController.getInstance().adType = 5;
                AppOpenAdController.getInstance().adShowed = true;
                success = true;
            } else {
                // With no ad, the flags are cleared and false is returned.
                AppOpenAdController.getInstance().adShowed = false;
                loaded = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AppOpenAdController.getInstance().adShowed = false;
            loaded = false;
        }

        return success;
    }


    FullScreenContentCallback fullScreenCallback =
            new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // On dismissal the ad is dropped so the next loadAd fetches a new one. The
                    // close event is posted and App's reward show counter is raised.
                    AdTimeChecker.setAdShown(false);
                    rewardedAd = null;
                    LogUtil.d(TAG, "onAdDismissedFullScreenContent");
                    EventBus.getDefault().post(new RewardAdClosedEvent(5));
                    AppOpenAdController.getInstance().adShowed = false;
                    App.getInstance().incrementRewardShowCount();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // A show failure resets the same flags and drops the ad, but posts no event.
                    AppOpenAdController.getInstance().adShowed = false;
                    AdTimeChecker.setAdShown(false);
                    rewardedAd = null;
                }

                @Override
                public void onAdImpression() {
                    // Both this and onAdShowedFullScreenContent post RewardAdShownEvent, so
                    // listeners can get two for one display.
                    EventBus.getDefault().post(new RewardAdShownEvent(5));
                    AppOpenAdController.getInstance().adShowed = false;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    LogUtil.d(TAG, "onAdShowedFullScreenContent");
                    EventBus.getDefault().post(new RewardAdShownEvent(5));
                    AdTimeChecker.setAdShown(true);
                }
            };

    /**
     * Epoch milliseconds of the last successful load, set in onAdLoaded.
     */
    private long loadTime = 0;
}
