/*
 * Singleton that chooses which rewarded-type ad to show as an app-open ad and records which source
 * it used. A call counter sets the order in which sources are tried, and adType holds the source
 * of the last ad shown (5 or 6, as the field comment says) for callers to read. Loading and
 * readiness go through TradPlusRewardManager. showAppOpenAdOrRewarded can also use
 * RewardedAdManager. Only showAppOpenAdAlternating stamps FULL_AD_INTERVAL, the time that
 * FullAdManager's interstitial checks read.
 */
package pixel.art.paint.color.by.number.draw.ad;

import android.app.Activity;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ad.preload.RewardedAdManager;
import pixel.art.paint.color.by.number.draw.ad.tradplus.TradPlusRewardManager;

public class AppOpenAdController {

    private static AppOpenAdController instance;
    public int adType = 0; // 5: RewardedAdManager, 6: TradPlusRewardManager
    public boolean adShowed = false;
    /**
     * Incremented on every show attempt, shown or not, so the parity flips on each call. Nothing
     * in the class resets it.
     */
    private int count = 0;

    private AppOpenAdController() {
    }

    public static AppOpenAdController getInstance() {
        if (instance == null) {
            synchronized (AppOpenAdController.class) {
                if (instance == null) {
                    instance = new AppOpenAdController();
                }
            }
        }
        return instance;
    }

    // Check if a Rewarded Ad is ready to be used as our "App Open" ad
    public boolean isAppOpenAdReady(Activity activity) {
        return TradPlusRewardManager.getInstance(activity).isReady();
    }

    // Tell the Rewarded Ad Manager to start loading a new ad, preparing for the next show.
    public void loadAppOpenAd(Activity activity) {
        // Only load if not already ready
        if (!TradPlusRewardManager.getInstance(activity).isReady()) {
            TradPlusRewardManager.getInstance(activity).loadAd();
        }
    }

    /**
     * Both parity cases run the same TradPlus check, so the result depends only on TradPlus
     * readiness. The count still advances on each call.
     */
    public boolean showAppOpenAdAlternating(Activity activity) {
        boolean shown = false;
        switch (count % 2) {
            case 0: // Even interval, try to show TradPlus
                if (TradPlusRewardManager.getInstance(activity).isReady()) {
                    TradPlusRewardManager.getInstance(activity).showAd();
                    adType = 6;
                    shown = true;
                }
                break;
            case 1: // Odd interval, try to show TradPlus
                if (TradPlusRewardManager.getInstance(activity).isReady()) {
                    TradPlusRewardManager.getInstance(activity).showAd();
                    adType = 6;
                    shown = true;
                }
                break;
        }
        count++;
        // FULL_AD_INTERVAL is stamped only when an ad was actually started, so a miss does not
        // delay the next interstitial.
        if (shown) {
            // Record the time the ad was successfully shown
            AdTimeChecker.recordTime("FULL_AD_INTERVAL");
        }
        return shown;
    }

    /**
     * Even calls prefer RewardedAdManager, which must be loaded and allowed by
     * App.shouldShowRewardAd, and fall back to TradPlus. Odd calls reverse that order. For
     * example, with both ready, count 0 shows RewardedAdManager and sets adType 5; the next call
     * (count 1) shows TradPlus and sets adType 6. No show time is recorded here.
     */
    public boolean showAppOpenAdOrRewarded(Activity context) {
        boolean shown = false;
        switch (count % 2) {
            case 0:
                // The manager is fetched with the application context, and the activity is passed
                // only to showAd.
                if (RewardedAdManager.getInstance(App.getAppContext()).isAdLoaded() && App.getInstance().shouldShowRewardAd()) {
                    RewardedAdManager.getInstance(App.getAppContext()).showAd(context);
                    adType = 5;
                    shown = true;
                } else if (TradPlusRewardManager.getInstance(context).isReady()) {
                    TradPlusRewardManager.getInstance(context).showAd();
                    adType = 6;
                    shown = true;
                }
                break;
            case 1:
                if (TradPlusRewardManager.getInstance(context).isReady()) {
                    TradPlusRewardManager.getInstance(context).showAd();
                    adType = 6;
                    shown = true;
                } else if (RewardedAdManager.getInstance(App.getAppContext()).isAdLoaded() && App.getInstance().shouldShowRewardAd()) {
                    RewardedAdManager.getInstance(App.getAppContext()).showAd(context);
                    adType = 5;
                    shown = true;
                }
                break;
        }
        count++;
        return shown;
    }


}
