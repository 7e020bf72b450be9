/*
 * Decides when an interstitial may be shown and from which network, then shows it in a second
 * step. The check methods test the subscription state and the FULL_AD_INTERVAL timestamp, then
 * pick AdMob (adType 0) or TradPlus (adType 4) by readiness. They also start loads for any network
 * that is missing and return true when one is chosen, but never show anything themselves. The
 * caller then runs showPendingFullAd or showFullAdOnResume, which shows the ad matching adType and
 * stamps the interval time. Stored counters alternate preference between the networks, and the
 * SHOW_FULL_AD_OPEN flag links the open-time check to the next regular check.
 */
package pixel.art.paint.color.by.number.draw.ad;

import android.app.Activity;

import com.pixplicity.sharp.LogUtil;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ad.preload.InterstitialManager;
import pixel.art.paint.color.by.number.draw.ad.tradplus.TradPlusInterstitialManager;

public class FullAdManager {
    private static FullAdManager instance;
    public int adType = 0; // 0: AdMob interstitial, 4: TradPlus interstitial
    public boolean adShowing = false;
    /**
     * Interval lengths in seconds, passed to AdTimeChecker.isSecondsElapsed.
     */
    private int interval30 = 30;
    private int interval180 = 180;
    private int interval10 = 10;
    private int openCount = 0;

    private FullAdManager() {
    }

    public static FullAdManager getInstance() {
        if (instance == null) {
            synchronized (FullAdManager.class) {
                if (instance == null) {
                    instance = new FullAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns whether an ad is ready and chosen, leaving adType set for showPendingFullAd. The
     * interval check does not save, so the 30-second window restarts only when showPendingFullAd
     * records the time.
     */
    public boolean showNextFullAd(Activity context) {

        if (App.getInstance().isSubscribed()) return false;

        // skip once after a full ad was shown on app open
        if (!App.getInstance().getBoolean("SHOW_FULL_AD_OPEN", false)) {
            if (AdTimeChecker.isSecondsElapsed(interval30, "FULL_AD_INTERVAL")) {
                boolean showAd = false;
                // FULL_AD_INTERVAL_CNT holds 0 or 1 and sets the preferred network: 0 tries
                // TradPlus first, 1 tries AdMob first.
                int count = App.getInstance().getInt("FULL_AD_INTERVAL_CNT", 0);
                if (count == 0) {
                    if (TradPlusInterstitialManager.getInstance(context).isReady()) {
                        adType = 4;
                        showAd = true;
                    } else if (!InterstitialManager.getInstance(App.getContext()).isAdLoaded()) {
                        InterstitialManager.getInstance(App.getContext()).loadIfNeeded();
                        TradPlusInterstitialManager.getInstance(context).loadAd();
                    } else {
                        adType = 0;
                        // AdMob is chosen while a TradPlus load is started alongside it, so
                        // TradPlus can be ready on a later turn.
                        TradPlusInterstitialManager.getInstance(context).loadAd();
                        showAd = true;
                    }
                } else {
                    if (InterstitialManager.getInstance(App.getContext()).isAdLoaded()) {
                        adType = 0;
                        showAd = true;
                    } else if (!TradPlusInterstitialManager.getInstance(context).isReady()) {
                        InterstitialManager.getInstance(App.getContext()).loadIfNeeded();
                        TradPlusInterstitialManager.getInstance(context).loadAd();
                    } else {
                        adType = 4;
                        InterstitialManager.getInstance(App.getContext()).loadIfNeeded();
                        showAd = true;
                    }
                }
                // The counter flips even when nothing was ready, so a missed turn still moves the
                // preference. For example, stored 0 with nothing ready becomes 1, and the next due
                // check tries AdMob first.
                count++;
                App.getInstance().putInt("FULL_AD_INTERVAL_CNT", count % 2);
                return showAd;
            }

        } else {
            // Clearing the flag uses up the skip, so the next call runs the normal check.
            App.getInstance().putBoolean("SHOW_FULL_AD_OPEN", false);
        }

        return false;
    }

    /**
     * Uses the same AdMob-first choice as the odd turn of showNextFullAd, but with the 10-second
     * interval and without the alternation or the open-time skip.
     */
    public boolean showFullAdOnInterval(Activity context) {

        if (App.getInstance().isSubscribed()) return false;

        if (AdTimeChecker.isSecondsElapsed(interval10, "FULL_AD_INTERVAL")) {
            boolean showAd = false;
            if (InterstitialManager.getInstance(App.getContext()).isAdLoaded()) {
                adType = 0;
                showAd = true;
            } else if (!TradPlusInterstitialManager.getInstance(context).isReady()) {
                InterstitialManager.getInstance(App.getContext()).loadIfNeeded();
                TradPlusInterstitialManager.getInstance(context).loadAd();
                return false;
            } else {
                adType = 4;
                InterstitialManager.getInstance(App.getContext()).loadIfNeeded();
                showAd = true;
            }
            return showAd;
        }

        return false;
    }

    /**
     * Checks only AdMob. When AdMob isn't ready, a load is requested and false is returned, so
     * TradPlus is never chosen on this path.
     */
    public boolean showFullAdIfDue() {
        if (App.getInstance().isSubscribed()) return false;

        // Use the same 10-second interval check
        if (AdTimeChecker.isSecondsElapsed(interval10, "FULL_AD_INTERVAL")) {
            // Directly check if AdMob full ad is loaded
            if (InterstitialManager.getInstance(App.getContext()).isAdLoaded()) {
                adType = 0;
                // recordTime will be called in showPendingFullAd
                return true;
            } else {
                InterstitialManager.getInstance(App.getContext()).loadIfNeeded();
            }
        }
        return false;
    }

    /**
     * Runs at app open. On an even FULL_AD_OPEN_CNT it selects a network with AdMob first; on an
     * odd count it skips, so when ads are ready every other eligible open shows an ad.
     * SHOW_FULL_AD_OPEN ends up true only when this returns true, which makes the next
     * showNextFullAd call skip once.
     */
    public boolean showFullAdOnOpen(Activity context) {

        if (App.getInstance().isSubscribed()) return false;

        boolean showAd = false;

        LogUtil.d("LG", "admob::fullad CheckTime.isTimeUpBySecondNoSave(mFullAdIntervalShow, \"FULL_AD_INTERVAL\") ==");
        if (AdTimeChecker.isSecondsElapsed(interval10, "FULL_AD_INTERVAL")) {

            int countOpen = App.getInstance().getInt("FULL_AD_OPEN_CNT", 0);
            LogUtil.d("LG", "admob::fullad countOpen==" + countOpen);

            if (countOpen == 0) {
                if (InterstitialManager.getInstance(App.getContext()).isAdLoaded()) {
                    adType = 0;
                    showAd = true;
                    countOpen++;
                } else if (!TradPlusInterstitialManager.getInstance(context).isReady()) {
                    InterstitialManager.getInstance(App.getContext()).loadIfNeeded();
                    TradPlusInterstitialManager.getInstance(context).loadAd();
                    showAd = false;
                } else {
                    adType = 4;
                    InterstitialManager.getInstance(App.getContext()).loadIfNeeded();
                    showAd = true;
                    countOpen++;
                }
            } else {
                showAd = false;
                // Skipped opens also advance the counter, so the stored value returns to 0 for the
                // next open.
                countOpen++;
            }

            App.getInstance().putInt("FULL_AD_OPEN_CNT", countOpen % 2);
        }

        // Written whether or not the interval passed, so an open inside the interval also clears
        // any leftover skip flag.
        if (showAd) {
            App.getInstance().putBoolean("SHOW_FULL_AD_OPEN", true);
        } else {
            App.getInstance().putBoolean("SHOW_FULL_AD_OPEN", false);
        }

        return showAd;
    }

    /**
     * Shows the ad chosen by the last check and stamps FULL_AD_INTERVAL right after requesting the
     * show, so the next window counts from this moment. Any adType other than 0 or 4 does nothing.
     */
    public void showPendingFullAd(Activity context) {
        if (App.getInstance().isSubscribed()) return;
        if (adType == 0) {
            InterstitialManager.getInstance(App.getContext()).showAd(context);
            AdTimeChecker.recordTime("FULL_AD_INTERVAL");
        } else if (adType == 4) {
            TradPlusInterstitialManager.getInstance(context).showAd();
            AdTimeChecker.recordTime("FULL_AD_INTERVAL");
        }
    }

    /**
     * Handles only AdMob: with adType 4, nothing is shown or recorded.
     */
    public void showFullAdOnResume(Activity context) {
        if (App.getInstance().isSubscribed()) return;
        if (adType == 0) {
            InterstitialManager.getInstance(App.getContext()).showAd(context);
            AdTimeChecker.recordTime("FULL_AD_INTERVAL");
        }
    }
}
