/*
 * Wraps a single TradPlus interstitial through one shared instance, bound to the last Activity
 * passed to getInstance. loadAd creates the TPInterstitial on first use, attaches a listener and
 * requests an ad. The listener updates the loaded, failed and loading flags and tells
 * AdTimeChecker when a load succeeds, when an ad is shown and when it closes. isReady and showAd
 * ask the SDK object directly, so getInstance must have been given a live Activity before loadAd
 * creates that object.
 */
package pixel.art.paint.color.by.number.draw.ad.tradplus;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import java.lang.ref.WeakReference;

import pixel.art.paint.color.by.number.draw.ad.AdTimeChecker;

public class TradPlusInterstitialManager extends AdListener {

    /**
     * Key under which AdTimeChecker records each successful load.
     */
    private final String loadTimeKey = "LOAD_TIME_SUCC_KEY";


    private static TradPlusInterstitialManager instance = null;
    private static boolean loaded = false;
    private TPInterstitial interstitial;
    /**
     * Replaced on every getInstance call and held weakly; showAd shows on whatever Activity it
     * holds at that moment.
     */
    private static WeakReference<Activity> activityRef;
    private static final String TAG = "a";
    private boolean failed = false;
    private boolean loading = false;

    private TradPlusInterstitialManager() {

    }

    /**
     * Here is a singleton pattern.
     */
    public static TradPlusInterstitialManager getInstance(Activity activity) {
        setActivity(activity);
        if (instance == null) {
            instance = new TradPlusInterstitialManager();
        }
        return instance;
    }

    /**
     * The TPInterstitial is built once, with the Activity held at that time. The listener is
     * replaced on every call, so repeated loads do not stack listeners.
     */
    private void initInterstitial() {
        if (interstitial == null) {
            interstitial = new TPInterstitial(activityRef.get(), "YOUR_TRADPLUS_INTERSTITIAL_UNIT_ID");
        }
        interstitial.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                // A successful load clears loading so loadAd can run again, and records the load
                // time under loadTimeKey.
                loaded = true;
                failed = false;
                loading = false;
                Log.i(TAG, "FullAdTP::is reloaded");
                AdTimeChecker.recordTime(loadTimeKey);
            }

            @Override
            public void onAdFailed(TPAdError tpAdError) {
                // A failed load clears loading, so the next loadAd call retries at once.
                loaded = false;
                failed = true;
                loading = false;
                Log.i(TAG, "FullAdTP::-->is error->" + tpAdError.getErrorMsg());
            }

            // Sets the shown flag; onAdClosed or onAdVideoError clears it.
            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                //展示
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
                AdTimeChecker.setAdShown(false);
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {

            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                //关闭页面
                AdTimeChecker.recordTime("FULL_AD_INTERVAL");
                AdTimeChecker.setAdShown(false);
            }
        });
    }

    private static void setActivity(Activity a) {
        activityRef = new WeakReference<>(a);
    }

    /**
     * The loaded flag is only a fallback: when the SDK query succeeds, its answer replaces it.
     * With no interstitial yet, the result is false even if loaded is true.
     */
    public boolean isReady() {
        boolean ready = loaded;
        try {
            ready = (interstitial != null && interstitial.isReady());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ready;
    }


    public void loadAd() {
        try {
            // Only in-flight requests are blocked; a call while an ad is ready still starts a new
            // load.
            if (loading) {
                return;
            }
            initInterstitial();
            loaded = false;
            loading = true;
            interstitial.loadAd();
        } catch (Throwable e) {
            // Any exception, including one from creating the SDK object, resets both flags so a
            // later call can retry.
            loaded = false;
            loading = false;
            e.printStackTrace();
        }
    }

    /**
     * Shows only when the SDK reports an ad ready and does not start a new load; callers call
     * loadAd again themselves.
     */
    public void showAd() {
        try {
            if (interstitial != null && interstitial.isReady()) {
                Log.d(TAG, "TP::showFullAd!!!");
                interstitial.showAd(activityRef.get(), "");
                loaded = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
