/*
 * Offers a locked page through three routes: watch an ad, buy VIP, or close. For a non-subscriber
 * whose rewarded interstitial is already loaded, the constructor swaps the ad option for a
 * countdown panel and starts a timer. When that timer ends, or when its text is tapped, the page
 * opens if it is already unlocked; otherwise the ad is shown. All handlers share the unlockTimer
 * field: the panel close button, the VIP option, the close icon and the dismiss listener set in
 * showPopup each cancel it.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.ad.AppOpenAdController;
import pixel.art.paint.color.by.number.draw.ad.preload.AdmobRewardManager;
import pixel.art.paint.color.by.number.draw.ad.preload.RewardedInterstitialManager;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;
import pixel.art.paint.color.by.number.draw.util.IntentHelper;
import pixel.art.paint.color.by.number.draw.util.ToastManager;

public class UnlockPopup extends BasePopupWindow {
    private LinearLayout contentLayout;
    private LinearLayout headerLayout;
    private ImageView iconImage;
    private ImageView closeButton;
    private RelativeLayout adOption;
    private RelativeLayout vipOption;
    private LinearLayout adPanel;
    private TextView panelCloseButton;
    private TextView countdownText;
    private PageInfo pageInfo;
    /**
     * Null unless the constructor found the user unsubscribed with a rewarded interstitial loaded,
     * so each cancel site checks for null first.
     */
    private CountDownTimer unlockTimer;

    public UnlockPopup(Activity targetActivity, View parentView, PageInfo pageInfo) {
        super(targetActivity, R.layout.popup_unlock, parentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.pageInfo = pageInfo;
        // iconImage, countdownText and the other views are used in this constructor without a call
        // to bindViews, so they must be bound by the time super returns. These fields have no
        // initializers, which would otherwise reset them after the superclass constructor runs.
        ImageLoader.loadThumbnailForActivity(pageInfo, this.activity, this.iconImage);
        this.unlockTimer = null;
        if (!App.getInstance().isSubscribed() && RewardedInterstitialManager.getInstance(this.activity).isAdLoaded()) {
            // When the countdown ends the rewarded ad is played automatically.
            this.unlockTimer = new CountDownTimer(3600, 900) {
                @Override
                public void onFinish() {
                    try {
                        // Unlock state is read when the timer finishes, not at construction. An
                        // unlocked page opens directly with playNow false.
                        if (PageManager.isUnlocked(UnlockPopup.this.pageInfo.name)) {
                            App.getInstance().currentPageName = UnlockPopup.this.pageInfo.name;
                            ColorPaintActivity.startActivity(UnlockPopup.this.pageInfo.imageUrl, UnlockPopup.this.pageInfo.name, UnlockPopup.this.pageInfo.isFromCache, false);
                        } else {
                            App.getInstance().currentPageIndex = 0;
                            // The ad is shown only if it is still loaded at this moment; otherwise
                            // nothing is shown before the dismiss below.
                            if (RewardedInterstitialManager.getInstance(UnlockPopup.this.activity).isAdLoaded()) {
                                RewardedInterstitialManager.getInstance(UnlockPopup.this.activity).showAd();
                                AnalyticsHelper.trackClick(App.getAppContext(), "reward_unlock_play");
                            }
                        }
                    } catch (Exception e) {
                    } catch (Throwable th) {
                        try {
                            UnlockPopup.this.dismiss();
                        } catch (Throwable e2) {
                            e2.printStackTrace();
                            return;
                        }
                        th.printStackTrace();
                        return;
                    }
                    try {
                        UnlockPopup.this.dismiss();
                    } catch (Throwable dismissError) {
                        dismissError.printStackTrace();
                    }
                }

                @Override
                public void onTick(long remainingTime) {
                    try {
                        // Integer division plus one gives whole 900 ms steps. For example, 2700 ms
                        // left gives 2700/900+1 = 4, and 899 ms left gives 0+1 = 1.
                        long remainingSeconds = (remainingTime / 900) + 1;
                        UnlockPopup.this.countdownText.setText(App.getContext().getResources().getString(R.string.str_unlock_timer, String.valueOf(remainingSeconds)));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        // Tapping the countdown skips the wait. The timer is cancelled so onFinish cannot fire
        // later, then the same unlocked-or-ad choice runs at once.
        this.countdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (UnlockPopup.this.unlockTimer != null) {
                        UnlockPopup.this.unlockTimer.cancel();
                    }
                } catch (Exception e) {
                }
                try {
                    if (PageManager.isUnlocked(UnlockPopup.this.pageInfo.name)) {
                        App.getInstance().currentPageName = UnlockPopup.this.pageInfo.name;
                        ColorPaintActivity.startActivity(UnlockPopup.this.pageInfo.imageUrl, UnlockPopup.this.pageInfo.name, UnlockPopup.this.pageInfo.isFromCache, false);
                        return;
                    }
                    App.getInstance().currentPageIndex = 0;
                    if (RewardedInterstitialManager.getInstance(UnlockPopup.this.activity).isAdLoaded()) {
                        RewardedInterstitialManager.getInstance(UnlockPopup.this.activity).showAd();
                        AnalyticsHelper.trackClick(App.getAppContext(), "reward_unlock_play");
                    }
                } catch (Exception e2) {
                } finally {
                    // finally also runs on the early return above. The popup therefore closes on
                    // the unlocked path, on the ad path, and after a swallowed exception.
                    UnlockPopup.this.dismiss();
                }
            }
        });
        // The countdown panel replaces the ad option only when an ad is ready to play; with no ad
        // loaded, the plain option stays. For subscribers, neither view's visibility is changed
        // from the layout.
        if (!App.getInstance().isSubscribed()) {
            if (RewardedInterstitialManager.getInstance(this.activity).isAdLoaded()) {
                this.adOption.setVisibility(View.GONE);
                this.adPanel.setVisibility(View.VISIBLE);
            } else {
                this.adPanel.setVisibility(View.GONE);
            }
        }
        // Closing the panel stops the countdown and restores the plain ad option, but leaves the
        // popup open.
        this.panelCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (UnlockPopup.this.unlockTimer != null) {
                        UnlockPopup.this.unlockTimer.cancel();
                    }
                } catch (Exception e) {
                }
                try {
                    UnlockPopup.this.adOption.setVisibility(View.VISIBLE);
                    UnlockPopup.this.adPanel.setVisibility(View.GONE);
                } catch (Exception e2) {
                }
            }
        });
        // This path does not require a preloaded rewarded interstitial. It asks
        // AppOpenAdController to show an ad and treats false as nothing shown.
        this.adOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (PageManager.isUnlocked(UnlockPopup.this.pageInfo.name)) {
                        App.getInstance().currentPageName = UnlockPopup.this.pageInfo.name;
                        ColorPaintActivity.startActivity(UnlockPopup.this.pageInfo.imageUrl, UnlockPopup.this.pageInfo.name, UnlockPopup.this.pageInfo.isFromCache, false);
                        return;
                    }
                    App.getInstance().currentPageIndex = 0;
                    if (!AppOpenAdController.getInstance().showAppOpenAdOrRewarded(UnlockPopup.this.activity)) {
                        // When nothing could be shown, a rewarded ad load starts if
                        // AdmobRewardManager is not ready, and a 700 ms try-later toast appears.
                        // Errors from the load attempt are printed, not thrown.
                        try {
                            if (!AdmobRewardManager.getInstance(App.getAppContext()).isReady()) {
                                AdmobRewardManager.getInstance(App.getAppContext()).loadAd();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.str_try_later), 700);
                    }
                    // Logged whether or not an ad appeared, but skipped on the unlocked path
                    // because of the return above.
                    AnalyticsHelper.trackClick(App.getAppContext(), "reward_unlock_play");
                } catch (Exception e2) {
                } finally {
                    UnlockPopup.this.dismiss();
                }
            }
        });
        this.vipOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    try {
                        if (UnlockPopup.this.unlockTimer != null) {
                            UnlockPopup.this.unlockTimer.cancel();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // Subscribers get a 1500 ms toast instead of the purchase screen, and the
                        // outer finally dismisses in both cases.
                        if (App.getInstance().isSubscribed()) {
                            ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.str_you_are_vip), 1500);
                        } else {
                            IntentHelper.startActivity(App.getAppContext(), PayActivity.class);
                            AnalyticsHelper.trackClick(App.getAppContext(), "reward_unlock_vip");
                        }
                    } catch (Exception e2) {
                    }
                } finally {
                    UnlockPopup.this.dismiss();
                }
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is cancelled before dismissing, so onFinish cannot open the page or an
                // ad afterward.
                try {
                    if (UnlockPopup.this.unlockTimer != null) {
                        UnlockPopup.this.unlockTimer.cancel();
                    }
                } catch (Exception e) {
                }
                UnlockPopup.this.dismiss();
            }
        });
        // The start uses the same check that guarded the timer's creation. The Throwable catch
        // keeps a failed start from breaking the constructor.
        try {
            if (!App.getInstance().isSubscribed() && RewardedInterstitialManager.getInstance(this.activity).isAdLoaded()) {
                this.unlockTimer.start();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindViews() {
        this.contentLayout = (LinearLayout) findViewById(R.id.content_layout_bg);
        this.headerLayout = (LinearLayout) findViewById(R.id.popup_header);
        this.iconImage = (ImageView) findViewById(R.id.page_icon);
        this.adOption = (RelativeLayout) findViewById(R.id.option_ad);
        this.vipOption = (RelativeLayout) findViewById(R.id.option_vip);
        this.closeButton = (ImageView) findViewById(R.id.close_btn);
        this.adPanel = (LinearLayout) findViewById(R.id.ad_layout);
        this.panelCloseButton = (TextView) findViewById(R.id.played_btn);
        this.countdownText = (TextView) findViewById(R.id.count_tv);
    }

    public void showPopup() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new BitmapDrawable());
        setClippingEnabled(false);
        // Unlike the other popups, this one is focusable and so receives key input such as Back.
        setFocusable(true);
        // This listener covers closes that skip the click handlers' own cancel calls, such as the
        // ad option path, so the countdown stops whenever the popup is dismissed after showPopup.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    if (UnlockPopup.this.unlockTimer != null) {
                        UnlockPopup.this.unlockTimer.cancel();
                    }
                } catch (Exception e) {
                }
            }
        });
        // The content is shown at alpha 0 and then faded in over 300 ms.
        showAtLocation(this.parentView, Gravity.CENTER, 0, 0);
        ViewCompat.animate(this.contentLayout).alpha(0.0f).setDuration(0).start();
        ViewCompat.animate(this.contentLayout).alpha(1.0f).setDuration(300).start();
    }

    @Override
    protected void onShowing() {
    }

    @Override
    protected void onHiding() {
    }
}
