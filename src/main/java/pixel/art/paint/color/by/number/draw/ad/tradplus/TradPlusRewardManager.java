/*
 * Loads and shows TradPlus rewarded ads through one shared instance, reporting through EventBus
 * with the same event types as AdmobRewardManager but tagged 6. loadAd builds the TPReward once,
 * reattaches its listener and requests an ad. The listener posts loaded, failed, shown, rewarded
 * and closed events, clears AppOpenAdController.adShowed and updates AdTimeChecker. Readiness
 * comes only from the SDK's isReady. showAd needs loadAd to have created rewardAd first; otherwise
 * the exception it raises is caught and adShowed is cleared.
 */
package pixel.art.paint.color.by.number.draw.ad.tradplus;

import android.app.Activity;
import android.util.Log;

import com.pixplicity.sharp.LogUtil;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import pixel.art.paint.color.by.number.draw.ad.AdTimeChecker;
import pixel.art.paint.color.by.number.draw.ad.AppOpenAdController;
import pixel.art.paint.color.by.number.draw.event.RewardAdClosedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadFailedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdShownEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdRewardedEvent;

public class TradPlusRewardManager {
    /**
     * Key under which AdTimeChecker records each successful load.
     */
    private final String loadTimeKey = "RWD_LOAD_TIME_SUCC_KEY";
    private final String intervalKey = "RWD_AD_INTERVAL_KEY";


    private static TradPlusRewardManager instance = null;
    private TPReward rewardAd;
    private static WeakReference<Activity> activityRef;
    private static final String TAG = "b";
    private boolean loading = false;

    private TradPlusRewardManager() {

    }

    /**
     * Here is a singleton pattern.
     */
    public static TradPlusRewardManager getInstance(Activity activity) {
        setActivity(activity);
        if (instance == null) {
            instance = new TradPlusRewardManager();
        }
        return instance;
    }

    /**
     * Returns null once the referenced Activity has been collected.
     */
    private static Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Creates the TPReward once and replaces its listener on each call. Exceptions are only
     * printed, so rewardAd can stay null; loadAd then throws at rewardAd.loadAd, and its catch
     * resets loading.
     */
    private void initRewardAd() {
        try {
            if (rewardAd == null) {
                rewardAd = new TPReward(getActivity(), "YOUR_TRADPLUS_REWARD_UNIT_ID");
            }
            rewardAd.setAdListener(new RewardAdListener() {
                @Override
                public void onAdReward(TPAdInfo tpAdInfo) {
                    // Fires when the user earns the reward; adShowed is cleared because the
                    // display is ending.
                    EventBus.getDefault().post(new RewardAdRewardedEvent(6));
                    AppOpenAdController.getInstance().adShowed = false;
                }

                @Override
                public void onAdLoaded(TPAdInfo tpAdInfo) {
                    Log.d(TAG, "TradPlusRewardedAd--loaded");
                    // Clears loading so loadAd can run again, records the load time and posts the
                    // loaded event.
                    loading = false;
                    AdTimeChecker.recordTime(loadTimeKey);
                    EventBus.getDefault().post(new RewardAdLoadedEvent(6));
                }

                @Override
                public void onAdFailed(TPAdError tpAdError) {
                    Log.d(TAG, "TradPlusRewardedAd--load--failed-->" + tpAdError.getErrorMsg());
                    loading = false;
                    // The failure event carries the SDK error code and 6, the value showAd writes
                    // into adType.
                    EventBus.getDefault().post(new RewardAdLoadFailedEvent(tpAdError.getErrorCode(), 6));
                    AppOpenAdController.getInstance().adShowed = false;
                }

                @Override
                public void onAdImpression(TPAdInfo tpAdInfo) {
                    // Impression posts the shown event and marks an ad as on screen for
                    // AdTimeChecker.
                    EventBus.getDefault().post(new RewardAdShownEvent(6));
                    AppOpenAdController.getInstance().adShowed = false;

                    AdTimeChecker.setAdShown(true);
                }

                @Override
                public void onAdVideoStart(TPAdInfo tpAdInfo) {

                }

                @Override
                public void onAdVideoEnd(TPAdInfo tpAdInfo) {

                }

                @Override
                public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                    // A playback error clears both shown flags; no event is posted.
                    AppOpenAdController.getInstance().adShowed = false;
                    AdTimeChecker.setAdShown(false);
                }

                @Override
                public void onAdClicked(TPAdInfo tpAdInfo) {

                }

                @Override
                public void onAdClosed(TPAdInfo tpAdInfo) {
                    // Closing posts the closed event and records "FULL_AD_INTERVAL", the key the
                    // interstitial manager also records on close.
                    EventBus.getDefault().post(new RewardAdClosedEvent(6));
                    AppOpenAdController.getInstance().adShowed = false;

                    AdTimeChecker.recordTime("FULL_AD_INTERVAL");
                    AdTimeChecker.setAdShown(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setActivity(Activity a) {
        activityRef = new WeakReference<>(a);
    }

    /**
     * False until loadAd has created rewardAd; after that the SDK decides.
     */
    public boolean isReady() {
        if (rewardAd != null) {
            return rewardAd.isReady();
        }
        return false;
    }


    public void loadAd() {
        try {
            LogUtil.i("admob", " admob::tradplus loadAd rewarded ad==>>");
            // Only in-flight requests are blocked; there is no check for an ad that is already
            // ready.
            if (loading) {
                return;
            }
            initRewardAd();
            loading = true;
            rewardAd.loadAd();
        } catch (Throwable e) {
            // Resets loading after any exception so a later call can retry.
            loading = false;
            e.printStackTrace();
        }
    }

    public void showAd() {
        try {
            if (rewardAd.isReady()) {
                rewardAd.showAd(activityRef.get(), "");
                // adType 6 and adShowed true mark a rewarded display in progress; the impression,
                // reward, error and close callbacks set adShowed back to false.
                AppOpenAdController.getInstance().adType = 6;
                AppOpenAdController.getInstance().adShowed = true;
            } else {
                AppOpenAdController.getInstance().adShowed = false;
            }
        } catch (Throwable e) {
            AppOpenAdController.getInstance().adShowed = false;
            e.printStackTrace();
        }
    }
}
