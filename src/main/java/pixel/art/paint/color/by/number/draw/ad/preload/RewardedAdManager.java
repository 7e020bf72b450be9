/*
 * A singleton front whose two calls both go to AdmobRewardManager's instance, using the context
 * stored when this singleton was first made. It keeps no ad state of its own.
 */
package pixel.art.paint.color.by.number.draw.ad.preload;

import android.app.Activity;
import android.content.Context;

/**
 * AppOpenAdController's AdMob rewarded slot (adType 5). It loads nothing of its own: it reports and
 * shows the ad AdmobRewardManager loads, whose callbacks post the type-5 events.
 */
public class RewardedAdManager {
    private static RewardedAdManager instance;
    private final Context context;

    private RewardedAdManager(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept for the life of the process; later calls get the
     * same instance whatever context they pass.
     */
    public static RewardedAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RewardedAdManager.class) {
                if (instance == null) {
                    instance = new RewardedAdManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isAdLoaded() {
        return AdmobRewardManager.getInstance(context).isReady();
    }

    public boolean showAd(Activity activity) {
        return AdmobRewardManager.getInstance(context).showAd(activity);
    }
}
