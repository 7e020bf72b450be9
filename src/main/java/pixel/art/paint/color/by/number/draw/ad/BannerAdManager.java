/*
 * Holds one banner AdView for the app and places it into whatever container attachBanner is given.
 * The banner is sized as an anchored adaptive banner for the display width and loaded once the
 * container has been laid out; layoutReady stays true afterwards, so later attachments load at
 * once. pause, resume and destroy pass through to the current view and do nothing once it is gone,
 * and status records the stage using the Constants values.
 */
package pixel.art.paint.color.by.number.draw.ad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import pixel.art.paint.color.by.number.draw.App;

public class BannerAdManager {

    private static BannerAdManager instance;
    public  int status;
    public boolean visible;
    private boolean layoutReady;
    private AdView bannerView;

    private BannerAdManager() {
        status = Constants.NotInitialized;
        visible = false;
        layoutReady = false;
    }

    /**
     * The first caller creates the instance under the class lock; later callers get the same
     * object without locking.
     */
    public static BannerAdManager getInstance() {
        if (instance == null) {
            synchronized (BannerAdManager.class) {
                if (instance == null) {
                    instance = new BannerAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Needs bannerView set, which holds when called from attachBanner or its layout listener.
     */
    private void loadBanner() {
        bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        DisplayMetrics outMetrics = App.getContext().getResources().getDisplayMetrics();
        int widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Width in density-independent pixels: 1080 pixels at density 3.0 gives 360, the width
        // passed to the adaptive size.
        int adWidth = (int) (widthPixels / density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(App.getContext(), adWidth);
        bannerView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.loadAd(adRequest);
    }


    public void destroy() {
        try {
            if (null != bannerView) {
                com.pixplicity.sharp.LogUtil.i("Admob", "AdmobMainBanner::is destryed");
                bannerView.destroy();
                // Nulling the field makes pause, resume and a second destroy do nothing until
                // attachBanner creates a new view.
                bannerView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * destroy() keeps status at WasLoadedButNotDisplayed; this also returns it to NotInitialized,
     * so the status checks no longer treat a banner as present until the next attachBanner.
     */
    public void release() {
        destroy();
        status = Constants.NotInitialized;
    }

    public void onLoadFailed() {

    }

    /**
     * Reaches the singleton through getInstance, which with the private constructor is this same
     * object.
     */
    public void retryIfFailed() {
        try {
            if (getInstance().getStatus() == Constants.Failed) {
                getInstance().onLoadFailed();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Each call destroys and replaces the AdView and empties the container, so a container holds
     * one banner.
     */
    public void attachBanner(RelativeLayout bannerContainer) {
        try {
            com.pixplicity.sharp.LogUtil.i("Banner", "Banner::Admob::Banner-start ");
            final Context context = App.getContext();

            destroy();
            bannerView = new AdView(context);
            status = Constants.WasLoadedButNotDisplayed;
            try {
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerView);
            }
            catch (Throwable e) {
             e.printStackTrace();
            }

            // Once any first layout has been seen, the banner loads at once; the listener below
            // then only removes itself, because layoutReady is already true.
            if (layoutReady) {
                loadBanner();
            }

            // the adaptive size needs a laid-out container, so the first load waits for layout
            bannerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on its first call so the layout pass triggers at most one load per
                    // attachment.
                    bannerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (!layoutReady){
                        layoutReady = true;
                        loadBanner();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void attachBannerSafely(RelativeLayout bannerContainer) {
        try {
            attachBanner(bannerContainer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void pause() {
        try {
            if (null != bannerView) {
                bannerView.pause();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void resume() {
        try {
            if (null != bannerView) {
                bannerView.resume();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
    }




    /**
     * Values stored in status; only these three are defined.
     */
    private static class Constants {
        public static final int Failed = 4;
        public static final int NotInitialized = 0;
        public static final int WasLoadedButNotDisplayed = 3;
    }


}
