/*
 * Keeps one app-open ad loaded and shows it on the current activity, while watching every
 * activity's lifecycle to spot returns to the foreground. fetchAd starts a load unless the user is
 * subscribed, an ad under four hours old is held or a load is in flight; the load callback stores
 * the ad and its load time. On a return to the foreground, onActivityStarted opens
 * HotSplashActivity and asks for a fresh ad. showAdIfAvailable attaches callbacks that drop the ad
 * once it closes or fails and post OpenAdClosedEvent, keeping AdTimeChecker and the static
 * isShowingAd in step with the screen.
 */
package pixel.art.paint.color.by.number.draw.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.HotSplashActivity;
import pixel.art.paint.color.by.number.draw.SplashActivity;
import pixel.art.paint.color.by.number.draw.util.IntentHelper;

public class AppOpenManager implements LifecycleObserver,
        Application.ActivityLifecycleCallbacks {

    public void fetchAd() {
        if (App.getInstance().isSubscribed()) {
            return;
        }
        Log.i("admob", "admob::fetchAd()-->isAdAvailable()-->" + isAdAvailable() + "--isLoading-->" +isLoading);
        if (isAdAvailable()) {
            return;
        }
        if (isLoading) {
            return;
        }

        // Set before the request so repeat calls return at the check above until a callback clears
        // it; both outcomes reset it, so a failed load can be retried by the next call.
        isLoading = true;
        Log.i("admob", "admob::start to load openAD!!!");
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // The load time lets isAdAvailable expire the ad after four hours.
                        loadTime = (new Date()).getTime();
                        isLoading = false;
                        Log.i("admob", "admob:: openAD loaded!!!");
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isLoading = false;
                        Log.i("admob", "admob:: openAD failed!!!-->" + loadAdError.getMessage());
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(myApplication, AD_UNIT_ID, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private static final String LOG_TAG = "AppOpenManager";
    private static final String AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID";
    private final App myApplication;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private long loadTime = 0;

    private boolean isLoading = false;
    /**
     * Static, so shared by every instance; it turns true only once the ad reports it is on screen,
     * and false when it closes or fails to show.
     */
    public static boolean isShowingAd = false;
    /**
     * Turns true on any resume and false only when an activity stays paused for CHECK_DELAY ms
     * with no resume after it.
     */
    private boolean foreground = false;
    private boolean paused = true;
    private final Handler handler = new Handler();
    private Runnable check;
    private static final int CHECK_DELAY = 500;

    /**
     * Number of activities started and not yet stopped.
     */
    public int count = 0;
    /**
     * Whether the last stopped activity was being recreated for a configuration change; read by
     * the next onActivityStarted.
     */
    private boolean changingConfigurations = false;
    /**
     * Activity last started or resumed; showAdIfAvailable shows the ad on it.
     */
    private Activity currentActivity;


    public boolean isForeground() {
        return foreground;
    }

    public boolean isOpenAdAvailable() {
        return !isShowingAd && isAdAvailable();
    }
    /**
     * Registers for both per-activity callbacks and process lifecycle events; the latter reach
     * onStart on ON_START.
     */
    public AppOpenManager(App myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d(LOG_TAG, "onStart");

    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
    /**
     * Example: numHours 4 gives a limit of 14,400,000 ms, so an ad loaded 3 hours ago (10,800,000
     * ms) is still fresh and one loaded 5 hours ago is not.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Subscription outranks a loaded ad, so a user who subscribes after a load gets false here
     * even while appOpenAd is still held.
     */
    public boolean isAdAvailable() {
        if (App.getInstance().isSubscribed()) {
            return false;
        }
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d(LOG_TAG, "admob::openad-onAdDismissedFullScreenContent->");
                            // Dropping the shown ad makes isAdAvailable false, so the next fetchAd
                            // loads a new one instead of returning early.
                            appOpenAd = null;
                            isShowingAd = false;
                            EventBus.getDefault().post(new OpenAdClosedEvent());
                            AdTimeChecker.setAdShown(false);
                        }
                        @Override public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            isShowingAd = false;
                            EventBus.getDefault().post(new OpenAdClosedEvent());
                            AdTimeChecker.setAdShown(false);

                        }
                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                            AdTimeChecker.setAdShown(true);
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        Log.d("admob", "admob::openAd onActivityCreated()===============");

    }

    /**
     * count is the number of started activities, so 0 here means the app is coming to the
     * foreground, unless the last stop was an activity recreated for a configuration change. It
     * is incremented after the check, so the HotSplashActivity started here sees at least 1 and
     * does not start another.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
        Log.d("admob", "admob::openAd onActivityStarted()=======count========>" + count);
        if (count == 0 && !changingConfigurations) {
            Log.d("admob", "admob::openAd enter into foreground==============>>>>>>>");
            // A start into SplashActivity opens no HotSplashActivity and fetches nothing here.
            if (activity instanceof SplashActivity) {
                Log.d("admob", "admob::openAd enter into SplashActivity==============>>>>>>>");
            } else {
                if(AdTimeChecker.isAdShown() || App.getInstance().isSubscribed()) {
                    Log.d("admob", "admob::openAd not show as other ad showing=============>>>>>>>");
               } else {
                    // The fetch goes through the instance held in App.appOpenManager, created from
                    // the same application if none is held; any error there is only printed.
                    IntentHelper.startActivity(App.getAppContext(), HotSplashActivity.class);
                   try {
                       if(App.appOpenManager == null) {
                           App.appOpenManager = new AppOpenManager(myApplication);
                       }
                       App.appOpenManager.fetchAd();
                   } catch (Throwable e) {
                       e.printStackTrace();
                   }
                   Log.d("admob", "admob::openAd show but not into SplashActivity==============>>>>>>>");
               }
            }
        }
        count++;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
        Log.d("admob", "admob::openAd onActivityResumed()===============");
        try {
            paused = false;
            foreground = true;
            if (null != check) {
                // Cancels the pending background check, so moving between activities, where one
                // pauses and the next resumes within CHECK_DELAY, leaves foreground true.
                handler.removeCallbacks(check);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        Log.d("admob", "admob::openAd onActivityPaused()===============");
        try {
            paused = true;

            // Only one check is pending at a time; a newer pause replaces the older one.
            if (null != check) {
                handler.removeCallbacks(check);
            }

            // still paused after the delay means the app went to the background
            handler.postDelayed(check=() -> {
                if (foreground && paused) {
                    foreground = false;
                }
            }, CHECK_DELAY);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        Log.d("admob", "admob::openAd onActivityStopped()===============");
        // Example: rotating a lone activity stops it with count going from 1 to 0 and
        // changingConfigurations true, so the new instance's onActivityStarted skips the
        // foreground branch and count returns to 1.
        count--;
        // An activity recreated for a configuration change stops before its new instance starts.
        changingConfigurations = activity.isChangingConfigurations();
        if (count == 0) {
            Log.d("admob", "admob::openAd enter into background==============>>>>>");
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        Log.d("admob", "admob::openAd onActivitySaveInstanceState()===============");

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // showAdIfAvailable shows on whichever activity last started or resumed; it is cleared only
        // when that activity itself is destroyed.
        if (currentActivity == activity) {
            currentActivity = null;
        }
        Log.d("admob", "admob::openAd onActivityDestroyed()===============");

    }
}
