/*
 * Holds the screen while an app-open ad loads: creation asks the shared AppOpenManager to fetch an
 * ad. Each start either shows an ad that is ready or plays a fade-and-scale animation while a 9.5
 * s countdown runs. When the countdown ends and no ad is on screen, it shows an ad that became
 * available or finishes. An OpenAdClosedEvent from EventBus also finishes the activity, and
 * mHasGoHome ensures finish is called only once across both paths.
 */
package pixel.art.paint.color.by.number.draw;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.activity.BaseActivity;
import pixel.art.paint.color.by.number.draw.ad.AppOpenManager;
import pixel.art.paint.color.by.number.draw.ad.OpenAdClosedEvent;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;

public class HotSplashActivity extends BaseActivity {
    /**
     * Set true just before finish in both paths and checked first, so whichever path comes second
     * does nothing.
     */
    private boolean mHasGoHome = false;
    private float timeLmt = 9.5F;
    private CountDownTimer countDownTimer;

    /**
     * Starts the countdown. When the time is up, shows the open ad if one is available,
     * otherwise finishes this activity.
     *
     * @param timeLmt the time you want to count
     */
    private void createTimer(final float timeLmt) {
        // (long) (9.5 * 1000) = 9500 ms with 500 ms ticks; ticks do nothing and only onFinish
        // acts.
        countDownTimer = new CountDownTimer((long) (timeLmt * 1000), 500) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                try {
                    // While an open ad is showing, nothing happens here and finishing is left to
                    // onMessageEvent.
                    if (App.appOpenManager != null && AppOpenManager.isShowingAd) {
                    } else {
                        if (!mHasGoHome) {
                            if (App.appOpenManager != null && App.appOpenManager.isAdAvailable()) {
                                App.appOpenManager.showAdIfAvailable();
                            } else {
                                mHasGoHome = true;
                                finish();
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        countDownTimer.start();
    }

    private ImageView mAnimView;
    private TextView mText;
    private AnimatorSet mTipsAnimSet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // Runs before super.onCreate so the ad fetch starts as early as possible; the manager
            // is created here if App has not made one.
            if (App.appOpenManager == null) {
                App.appOpenManager = new AppOpenManager((App) getApplication());
            }
            App.appOpenManager.fetchAd();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hot_splash);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        AnalyticsHelper.trackScreen(this, "hot_splash", "HotSplashActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OpenAdClosedEvent messageEvent) {
        Log.i("admob", "admob::close openAd-mHasGoHome->" + mHasGoHome);
        if (!mHasGoHome) {
            mHasGoHome = true;
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Runs on every start. Each start without a ready ad plays the animation and starts
        // a new timer; onStop cancels it.
        super.onStart();
        // When an ad shows at once no timer starts, so only the close event finishes the activity.
        if (App.appOpenManager != null && App.appOpenManager.isOpenAdAvailable()) {
            App.appOpenManager.showAdIfAvailable();
        } else {
            showAnim();
            createTimer(timeLmt);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            // A stopped activity's timer never reaches onFinish; onStart creates a new one.
            countDownTimer.cancel();
        }
    }

    public void showAnim() {
        try {
            // An animation still running is left alone rather than restarted.
            if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
                return;
            }

            mAnimView = findViewById(R.id.iv_anim);
            mText = findViewById(R.id.tv_text);

            mTipsAnimSet = new AnimatorSet();

            PropertyValuesHolder imageAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            ObjectAnimator imageAnimator = ObjectAnimator.ofPropertyValuesHolder(mAnimView, imageAlpha);
            imageAnimator.setInterpolator(new AccelerateInterpolator());
            // The sequence is a 3000 ms image fade-in, then a 3000 ms scale 1 → 1.2 → 1, then a
            // 2000 ms text fade-in: 8000 ms in all, inside the 9500 ms countdown.
            imageAnimator.setDuration(3000);

            PropertyValuesHolder sx = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f);
            PropertyValuesHolder sy = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f);
            ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(mAnimView, sx, sy);
            scaleAnimator.setInterpolator(new DecelerateInterpolator());
            scaleAnimator.setDuration(3000);

            PropertyValuesHolder textAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            ObjectAnimator textAnimator = ObjectAnimator.ofPropertyValuesHolder(mText, textAlpha);
            textAnimator.setInterpolator(new AccelerateInterpolator());
            textAnimator.setDuration(2000);
            textAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mText != null) {
                        // The text is made visible as its fade-in starts, while its alpha is still
                        // 0.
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

            // Each animator starts only after the previous one ends.
            mTipsAnimSet.playSequentially(imageAnimator, scaleAnimator, textAnimator);
            mTipsAnimSet.start();
        } catch (Throwable e) {
        }
    }
}
