/*
 * Shows the launch screen and decides when to leave it for the home screen: either when an
 * app-open ad closes or when a 9.5-second timer runs out. onCreate creates the shared app-open ad
 * manager if needed and starts fetching an ad. onStart then either shows an ad at once or plays
 * the logo animation and starts the timer. Both exits, the timer's onFinish and the
 * OpenAdClosedEvent handler, check and set mHasGoHome, so the home screen opens at most once,
 * whichever fires first.
 */
package pixel.art.paint.color.by.number.draw;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.activity.BaseActivity;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.ad.AppOpenAdController;
import pixel.art.paint.color.by.number.draw.ad.AppOpenManager;
import pixel.art.paint.color.by.number.draw.ad.OpenAdClosedEvent;
import pixel.art.paint.color.by.number.draw.ad.preload.InterstitialManager;
import pixel.art.paint.color.by.number.draw.ad.tradplus.TradPlusInterstitialManager;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;
import pixel.art.paint.color.by.number.draw.util.IntentHelper;

public class SplashActivity extends BaseActivity {
    private ImageView mAnimView;
    private TextView mText;
    private AnimatorSet mTipsAnimSet;
    /**
     * Set by whichever exit path first opens the home screen; any later exit sees it and does
     * nothing.
     */
    private boolean mHasGoHome = false;

    /**
     * Timer length in seconds. 9.5 becomes 9500 ms in createTimer, which is longer than the 8000
     * ms splash animation.
     */
    private float timeLmt = 9.5F;
    private Handler mHandler;


    /**
     * Counts down for the given seconds, ticking every 500 ms; the ticks do nothing and only
     * onFinish matters. For 9.5, the cast gives (long) 9500.0 = 9500 ms.
     */
    private void createTimer(float seconds) {
        CountDownTimer countDownTimer = new CountDownTimer((long) (seconds * 1000), 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                try {
                    // Acts only if home hasn't been opened and no app-open ad is on screen. If an
                    // ad is showing, its close event does the navigation instead.
                    if (!mHasGoHome && ( App.appOpenManager == null || (App.appOpenManager != null && AppOpenManager.isShowingAd == false) )) {
                        if (App.appOpenManager != null) {
                            if (App.appOpenManager.isAdAvailable()) {
                                // Shows an ad that became ready during the wait and returns
                                // without navigating, leaving that to onMessageEvent when the ad
                                // closes.
                                App.appOpenManager.showAdIfAvailable();
                                return;
                            }
                        }
                        mHasGoHome = true;
                        IntentHelper.startActivity(App.getAppContext(), HomeActivity.class);
                        finish();
                    }
                } catch (Throwable e) {
                    // Failures are printed and swallowed, and the timer does not run again.
                    e.printStackTrace();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Reads the app's signing certificates and logs the package name and a Base64 SHA digest of
     * each. Returns the digest of the last certificate, or null if the lookup fails, because every
     * exception is only logged.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();
            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.i("Splash", "Splash::Package Name = " + context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which ends the encoded text with a line break.
                key = new String(android.util.Base64.encode(md.digest(), 0));

                Log.i("Splash", "Splash::Key Hash:: " + key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.i("Splash", "Name not found " + e1.toString());

        } catch (NoSuchAlgorithmException e) {
            Log.i("Splash", "No such an algorithm " + e.toString());
        } catch (Exception e) {
            Log.i("Splash", "Exception " + e.toString());
        }

        return key;
    }

    /**
     * Preloads interstitial ads from both managers, but only for users who are not subscribed. The
     * second manager is asked to load only when it has nothing ready.
     */
    public void loadAdmobFullAd() {
        try {

            if (!App.getInstance().isSubscribed()) {
                InterstitialManager.getInstance(App.getContext()).loadIfNeeded();


                try {
                    // Nested so that a failure in this manager is caught and printed on its own.
                    if (!TradPlusInterstitialManager.getInstance(this).isReady()) {
                        TradPlusInterstitialManager.getInstance(this).loadAd();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate. The manager lives in a static field on App, so it is created
        // once and later launches only fetch again.
        try {
            if ( App.appOpenManager == null) {
                App.appOpenManager = new AppOpenManager((App) getApplication());
            }
            App.appOpenManager.fetchAd();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Paired with the unregister in onDestroy, so the ad close event reaches onMessageEvent
        // only while this screen exists.
        EventBus.getDefault().register(this);


        // Resets the stored full-ad open count and the controller's shown flag on each splash
        // launch.
        App.getInstance().putInt("FULL_AD_OPEN_CNT", 0);
        AppOpenAdController.getInstance().adShowed = false;

        AnalyticsHelper.trackScreen(this, "splash", "SplashActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Called on the main thread when the app-open ad closes; opens home unless the timer has
     * already done so.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenAdClosedEvent event) {
        Log.i("admob", "admob::close openAd-mHasGoHome->" + mHasGoHome);
        if (!mHasGoHome) {
            mHasGoHome = true;
            IntentHelper.startActivity(App.getAppContext(), HomeActivity.class);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageLoader.setupActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs again whenever the activity becomes visible, so a new timer can start each
        // time; mHasGoHome keeps navigation to a single launch of home.
        if (App.appOpenManager != null && App.appOpenManager.isOpenAdAvailable()) {
            App.appOpenManager.showAdIfAvailable();
        } else {
            showAnim();

            createTimer(timeLmt);
        }
    }

    /**
     * Plays the logo fade-in (3000 ms), then a scale from 1.0 to 1.2 and back (3000 ms), then the
     * welcome text fade-in (2000 ms), one after another for 8000 ms in all. Returns early while a
     * previous set is still running, so repeated onStart calls don't stack animations.
     */
    public void showAnim() {
        try {
            if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
                return;
            }
            mAnimView = findViewById(R.id.tapcolorpro_tips_anim_view);
            mText = findViewById(R.id.tapcolorpro_welcome_text);
            mTipsAnimSet = new AnimatorSet();
            // mAnimView fade in
            PropertyValuesHolder fadeIn = PropertyValuesHolder.ofFloat("alpha", 0, 1.0f);
            ObjectAnimator fadeInAnim = ObjectAnimator.ofPropertyValuesHolder(
                    mAnimView, fadeIn);
            fadeInAnim.setInterpolator(new AccelerateInterpolator());
            fadeInAnim.setDuration(3000);
            // scale mAnimView up and back
            PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat(
                    "scaleX", 1.0f, 1.2f, 1.0f);
            PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat(
                    "scaleY", 1.0f, 1.2f, 1.0f);
            ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(
                    mAnimView, scaleXValuesHolder, scaleYValuesHolder);
            scaleAnim.setInterpolator(new DecelerateInterpolator());
            scaleAnim.setDuration(3000);
            // mText fade in
            PropertyValuesHolder textFadeIn = PropertyValuesHolder.ofFloat("alpha", 0, 1.0f);
            ObjectAnimator textFadeInAnim = ObjectAnimator.ofPropertyValuesHolder(
                    mText, textFadeIn);
            textFadeInAnim.setInterpolator(new AccelerateInterpolator());
            textFadeInAnim.setDuration(2000);
            textFadeInAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mText != null) {
                        // The text is made visible only when its own fade begins, after both logo
                        // animations have finished.
                        mText.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mTipsAnimSet.playSequentially(fadeInAnim, scaleAnim,
                    textFadeInAnim);
            // start anim set
            mTipsAnimSet.start();


        } catch (Throwable e) {
        }
    }
}
