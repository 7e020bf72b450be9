/*
 * Shows a full-screen popup for a finished colouring page. It holds an animated preview, like,
 * save, share, watermark-removal and reward-ad controls, and a main button that opens the next
 * unfinished page, restarts this one or closes. The constructor registers with EventBus and
 * dismiss unregisters. The two subscribers act on reward-ad events by reading the tag in
 * App.currentPageIndex, which is set just before an ad is requested: 4 for watermark removal, 6
 * for tips. Save and share run AsyncTasks that render the page into a 2048-pixel square PNG, and
 * all three tasks share one progressDialog. switchMode swaps between two button layouts.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.ad.AdTimeChecker;
import pixel.art.paint.color.by.number.draw.ad.AppOpenAdController;
import pixel.art.paint.color.by.number.draw.ad.FullAdManager;
import pixel.art.paint.color.by.number.draw.ad.preload.AdmobRewardManager;
import pixel.art.paint.color.by.number.draw.activity.CatActivity;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.bean.ImageProgressInfo;
import pixel.art.paint.color.by.number.draw.bean.ImageResultInfo;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionPath;
import pixel.art.paint.color.by.number.draw.event.ThumbnailChangedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdClosedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdRewardedEvent;
import pixel.art.paint.color.by.number.draw.event.ProgressResetEvent;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.manager.ProgressRepository;
import pixel.art.paint.color.by.number.draw.util.AppVersionUtils;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;
import pixel.art.paint.color.by.number.draw.util.PathUtils;
import pixel.art.paint.color.by.number.draw.util.ToastManager;

/**
 * The popup is passed as the click listener (setOnClickListener(this)) for the like, share, save
 * and watermark views, so those taps all arrive in onClick and are told apart by view id.
 */
public class ImageResultPopup extends BasePopupWindow {

    /**
     * Root container of the popup content. showPopup fades it in from transparent.
     */
    private ConstraintLayout contentLayout;

    private ImageView closeButton;

    /**
     * previewImageView receives the saved thumbnail in loadPreviewImage. firstIcon, editButton and
     * shareButton are toggled by switchMode: the icon shows in one mode and the two buttons in the
     * other.
     */
    private ImageView previewImageView, firstIcon, editButton, shareButton;
    /**
     * Plays the region animation. showPopup starts it 150 ms after showing, and it is stopped
     * before the popup closes or a page is restarted.
     */
    private RegionAnimView regionAnimView;
    /**
     * Entry point for the tips reward ad. initViews hides it when no ad is ready, and
     * hideRateLayout hides it once three tips have been granted.
     */
    private RelativeLayout rateLayout;
    /**
     * Main action button. Its click listener is replaced by bindNextPage and again by
     * switchMode(false), so the most recent of those calls decides what a tap does.
     */
    private RelativeLayout unlockLayout;
    private TextView unlockText;
    private TextView secondaryText;
    private AutofitTextView priceText;
    /**
     * Two sets of like/save layouts exist. switchMode(true) shows the first set with shareLayout,
     * and switchMode(false) shows only the "second" pair.
     */
    private RelativeLayout likeLayout, shareLayout, saveLayout, likeLayoutSecond, saveLayoutSecond;
    private AutofitTextView likeTextView, secondLikeTextView;
    private ImageView watermarkView;

    /**
     * Page being shown. Its name keys the like and watermark preferences, the thumbnail and the
     * output files, and its region and line lists drive the vector rendering. rebind replaces it.
     */
    private ImageResultInfo resultInfo;

    private Activity activity;
    private ProgressRepository progressRepository;

    /**
     * Picks the page list searched by bindNextPage and is forwarded to
     * ColorPaintActivity.startActivity whenever a page is opened from here.
     */
    private boolean fromHome = false;

    /**
     * The three task references are kept so the start methods can refuse a new run while the
     * previous one of the same kind is still RUNNING.
     */
    private PrepareAndOpenTask prepareTask;
    private SaveImageTask saveImageTask;
    private SaveAndShareTask shareImageTask;
    /**
     * Shared by all three tasks. Each onPreExecute dismisses any dialog still showing before
     * building its own, and the save and share entry points return early while it is visible.
     */
    private MaterialDialog progressDialog;

    /**
     * Set by RewardAdRewardedEvent under tag 6 and consumed by the following RewardAdClosedEvent,
     * so tips are granted only for an ad that actually reported a reward.
     */
    private boolean rewardPending;
    /**
     * Set to 0 by switchMode(true) and to 1 by switchMode(false).
     */
    private int viewState = 0;

    /**
     * pendingAction is copied from the confirm dialog's actionType. With 0, PrepareAndOpenTask
     * reopens the page in ColorPaintActivity after clearing progress; with any other value it only
     * clears progress and dismisses.
     */
    private int defaultState = 0b100, pendingAction = 0;

    /**
     * Read once by showPopup, so it must be set before showPopup is called to have any effect.
     */
    public boolean focusable = true;

    /**
     * Builds the popup for one finished page. The anchor's width sizes the animation, and fromHome
     * selects which page list bindNextPage searches.
     */
    public ImageResultPopup(Activity activity, View anchor, ImageResultInfo info, boolean fromHome) {
        // Both popup dimensions are MATCH_PARENT, so the popup covers the whole window. The
        // constructor reads likeTextView and regionAnimView right after this call returns, so
        // those views must already be bound by then.
        super(activity, 2131492942, anchor, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Paired with the unregister call in dismiss.
        EventBus.getDefault().register(this);

        this.resultInfo = info;
        this.activity = activity;
        this.fromHome = fromHome;
        // Like state is stored per page under "key_like_pre_" plus the name. The drawable gets
        // explicit 16 dp bounds because setCompoundDrawables draws with the bounds as given, and a
        // drawable without bounds would not appear.
        if (!TextUtils.isEmpty(info.name)) {
            refreshWatermarkIcon();
            boolean isLike = App.getInstance().getBoolean("key_like_pre_" + resultInfo.name, false);
            if (isLike) {
                Drawable drawable = App.getAppContext().getResources().getDrawable(2131230936);
                drawable.setBounds(0, 0, ImageLoader.dpToPx(App.getAppContext(), 16), ImageLoader.dpToPx(App.getAppContext(), 16));
                likeTextView.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = App.getAppContext().getResources().getDrawable(2131230935);
                drawable.setBounds(0, 0, ImageLoader.dpToPx(App.getAppContext(), 16), ImageLoader.dpToPx(App.getAppContext(), 16));
                likeTextView.setCompoundDrawables(drawable, null, null, null);
                likeLayout.setOnClickListener(this);
            }

        }

        // The animation is sized to 80% of the anchor width; for example, an anchor 1080 px wide
        // gives 864.
        regionAnimView.setRegionData(resultInfo, anchor.getWidth() * 0.8F);

        List<RegionPath> regionPathList = resultInfo.mRegionList;
        // bindNextPage runs only when both the region list and the line list are non-empty.
        // Otherwise the constructor attaches no listener to the unlock button.
        if (regionPathList != null && regionPathList.size() > 0) {
            List<RegionPath> lineList = resultInfo.mLineList;
            if (lineList != null && lineList.size() > 0) {
                bindNextPage();
            }
        }
    }

    /**
     * Returns false for an empty name or a subscribed user. Otherwise it returns the stored flag,
     * which defaults to true, so every new page shows the watermark until it is turned off for
     * that name.
     */
    public static boolean isWatermarkShown(String pageName) {
        if (TextUtils.isEmpty(pageName)) return false;
        if (App.getInstance().isSubscribed()) return false;
        String key = "key_water_mark_" + pageName;
        return App.getInstance().getBoolean(key, true);
    }

    /**
     * Calls with an empty name are ignored, matching isWatermarkShown, which treats such names as
     * having no watermark.
     */
    public static void setWatermarkShown(String pageName, boolean shown) {
        if(!TextUtils.isEmpty(pageName)) {
            String key = "key_water_mark_" + pageName;
            App.getInstance().putBoolean(key, shown);
        }
    }

    /**
     * If the activity has no window, the dialog is not shown at all. After showing,
     * ImageLoader.setupWindow is applied to the activity's window, not the dialog's.
     */
    private void showDialogKeepScreenOn(Dialog dialog) {
        Window window = activity.getWindow();
        if(window == null)
            return;
        dialog.show();
        ImageLoader.setupWindow(window);
    }

    // Binds the "next" button to the first page after this one that has no saved progress yet.
    private void bindNextPage() {

        // With fromHome the list comes from the current banner type's key; otherwise it is network
        // page list 0. A null list leaves info null, which gives the "finish" button below.
        ArrayList<PageInfo> pageList = null;
        if (fromHome) {
            pageList = PageManager.getInstance().getPagesByKey(App.getInstance().banner.type);
        } else {
            pageList = PageManager.getInstance().getNetworkPages(0);
        }
        PageInfo info = null;

        if (pageList != null) {
            // Walks the list in order. The current page sets info to null. A saleType 2 page while
            // unsubscribed is skipped, so info becomes null if it is the last one. Any other page
            // ends the search if it has no saved progress. If the last page already has progress,
            // info becomes null.
            for (int i = 0; i < pageList.size(); i++) {
                info = pageList.get(i);
                if (!info.name.equals(resultInfo.name)) {
                    boolean shouldFetch = true;
                    if (info.saleType == 2 && !App.getInstance().isSubscribed()) {
                        shouldFetch = false;
                    }

                    if (shouldFetch) {
                        final String key = info.name;
                        ImageProgressInfo progressCache = progressRepository.findProgressByName(key);
                        // Example: list [A(current), B(has progress), C(no progress)]. i=0 sets
                        // info to null. i=1 finds progress on B but B is not last, so the loop
                        // goes on. i=2 finds no progress on C and breaks, leaving info=C. If C had
                        // progress, the last-index check would set info to null instead.
                        if (i == pageList.size() - 1 && progressCache != null) {
                            info = null;
                        }
                        if (progressCache == null)
                            break;
                    } else if (i == pageList.size() - 1) {
                        info = null;
                    }
                } else {
                    info = null;
                }
            }
        }

        // A non-null info means the loop broke on a page without progress that was not a locked
        // saleType 2 page. A page whose saleType matches neither branch below leaves the button
        // text and listener unchanged.
        if (info != null) {
            com.pixplicity.sharp.LogUtil.i("jdoe", "RewardAd next info name==>>" + info.name + " saleType==>>" + info.saleType);
            final PageInfo nextPage = info;
            // currentPage and currentPageName change when the popup is bound, before any tap.
            App.getInstance().currentPage = info;
            App.getInstance().currentPageName = info.name;

            // Opens directly when subscribed, when the page is free or daily (saleType 3), or when
            // it is a saleType 1 page already unlocked.
            if (App.getInstance().isSubscribed() || info.saleType == 0 || info.saleType == 3 || (info.saleType == 1 && PageManager.isUnlocked(info.name)) || (info.saleType == 2 && App.getInstance().isSubscribed())) {
                // Free or unlocked path: the price and icon are removed and the button text is set
                // for opening the next page.
                priceText.setVisibility(View.GONE);
                unlockText.setCompoundDrawables(null, null, null, null);
                unlockText.setText(2131755084);
                unlockLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The open and the interstitial are inside one try, and errors are
                        // swallowed. The finish call sits outside it, so a ColorPaintActivity host
                        // still finishes if the open throws. A return from the ad guard skips the
                        // finish.
                        try {
                            if(AppOpenAdController.getInstance().adShowed)
                                return;
                            App.getInstance().currentPageName = nextPage.name;
                            ColorPaintActivity.startActivity(nextPage.imageUrl, nextPage.name, nextPage.isFromCache, fromHome);
                            showInterstitialAd();
                        } catch (Exception e) {
                        }
                        if (activity instanceof ColorPaintActivity) {
                            activity.finish();
                        }
                    }
                });
            } else if (info.saleType == 1 && !PageManager.isUnlocked(info.name) && !App.getInstance().isSubscribed()) {
                // Locked saleType 1 path: the price is shown and a 26×14 dp icon is placed before
                // the text.
                priceText.setVisibility(View.VISIBLE);
                Drawable drawable = App.getAppContext().getResources().getDrawable(2131230950);
                drawable.setBounds(0, 0, ImageLoader.dpToPx(App.getAppContext(), 26), ImageLoader.dpToPx(App.getAppContext(), 14));
                unlockText.setCompoundDrawables(drawable, null, null, null);
                unlockText.setText(2131755083);
                unlockLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(AppOpenAdController.getInstance().adShowed)
                            return;
                        try {
                            // Unlock state is checked again at tap time because the page may have
                            // been unlocked after the popup was bound. In that case it opens like
                            // a free page.
                            if (PageManager.isUnlocked(nextPage.name)) {
                                App.getInstance().currentPageName = nextPage.name;

                                ColorPaintActivity.startActivity(nextPage.imageUrl, nextPage.name, nextPage.isFromCache, fromHome);
                                if (activity instanceof ColorPaintActivity) {
                                    activity.finish();
                                }
                            } else {
                                // Tags the request with 1 before asking AppOpenAdController to
                                // show an ad for this activity. The popup stays open, and what
                                // happens next is left to whoever handles that tag.
                                App.getInstance().currentPageIndex = 1;
                                AppOpenAdController.getInstance().showAppOpenAdAlternating(activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            // No next page was found: the button text changes and a tap stops the animation,
            // dismisses the popup and finishes a ColorPaintActivity host.
            priceText.setVisibility(View.GONE);
            unlockText.setCompoundDrawables(null, null, null, null);
            unlockText.setText(2131755085);
            unlockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopRegionAnim();
                    dismiss();
                    if (activity instanceof ColorPaintActivity) {
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * Asks the user to confirm a restart of the current page. On OK, actionType is stored in
     * pendingAction and a PrepareAndOpenTask is started, unless one is already running. Any
     * exception while building or showing the dialog is swallowed.
     */
    private void showConfirmDialog(int messageResId, final int actionType) {
        MaterialDialog dialog = null;
        try {
            dialog = new MaterialDialog.Builder(activity).
                    content(messageResId).
                    positiveText(android.R.string.ok).
                    negativeText(android.R.string.cancel).
                    callback(new MaterialDialog.ButtonCallback() {
                        // onAny, onNegative and onNeutral only call super. Cancelling therefore
                        // does nothing beyond the library's default handling.
                        @Override
                        public void onAny(MaterialDialog dialog) {
                            super.onAny(dialog);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            super.onNeutral(dialog);
                        }

                        @Override
                        public void onPositive(final MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // A second OK while the previous task is still RUNNING is ignored, so
                            // pendingAction keeps the first action's value.
                            if (null != prepareTask
                                    && prepareTask.getStatus() == AsyncTask.Status.RUNNING) {
                                return;
                            }

                            pendingAction = actionType;
                            prepareTask = new PrepareAndOpenTask();
                            prepareTask.execute();
                        }
                    }).
                    build();

            showDialogKeepScreenOn(dialog);

        } catch (Exception e) {
        }
    }

    /**
     * Starts a save only when ColorPaintActivity.hasFilePermission() returns true. Otherwise it
     * asks the host activity for permission and the user must tap again afterwards. Hosts other
     * than the three listed activity types get no request.
     */
    private void startSaveImage() {
        if (ColorPaintActivity.hasFilePermission()) {
            // A visible progressDialog from any of the three tasks also blocks a new save, not
            // only a running save task.
            if (null != progressDialog
                    && progressDialog.isShowing()) {
                return;
            }
            if (null != saveImageTask && saveImageTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            saveImageTask = new SaveImageTask();
            saveImageTask.execute();
        } else {
            try {
                if (activity instanceof ColorPaintActivity) {
                    ((ColorPaintActivity) activity).requestCodeFilePermissions();
                } else if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).requestCodeFilePermissions();
                } else if (activity instanceof CatActivity) {
                    ((CatActivity) activity).requestCodeFilePermissions();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same guards and permission fallback as startSaveImage, but it runs SaveAndShareTask, which
     * writes the PNG and then opens the share chooser.
     */
    private void startShareImage() {
        if (ColorPaintActivity.hasFilePermission()) {
            if (null != progressDialog
                    && progressDialog.isShowing()) {
                return;
            }
            if (null != shareImageTask && shareImageTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
            shareImageTask = new SaveAndShareTask();
            shareImageTask.execute();
        } else {
            try {
                if (activity instanceof ColorPaintActivity) {
                    ((ColorPaintActivity) activity).requestCodeFilePermissions();
                } else if (activity instanceof HomeActivity) {
                    ((HomeActivity) activity).requestCodeFilePermissions();
                } else if (activity instanceof CatActivity) {
                    ((CatActivity) activity).requestCodeFilePermissions();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Likes a page at most once. The local flag and the filled icon are set before the request is
     * sent, so a failed request still leaves the page marked as liked and it is not retried. The
     * text view passed in decides which of the two like labels changes.
     */
    private void likeImage(final AutofitTextView textView) {
        boolean isLike = App.getInstance().getBoolean("key_like_pre_" + resultInfo.name, false);
        if (!isLike) {
            Drawable drawable = App.getAppContext().getResources().getDrawable(2131230936);
            drawable.setBounds(0, 0, ImageLoader.dpToPx(App.getAppContext(), 16), ImageLoader.dpToPx(App.getAppContext(), 16));
            textView.setCompoundDrawables(drawable, null, null, null);
            App.getInstance().putBoolean("key_like_pre_" + resultInfo.name, true);
            // The query carries the page name, status=1 and the app version name, appended to the
            // base returned by App.serverUrl.
            String url = App.serverUrl("http://ratings.example/color/servlet/RateServletLite?") + "imagename=" + resultInfo.name +
                    "&status=1&version=" + AppVersionUtils.getVersionName(App.getAppContext());
            // A new OkHttpClient is built per like, with 30 s connect, read and write timeouts and
            // no retry on connection failure.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
            final Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            // Fire-and-forget: failures are ignored, and the response is closed only so its
            // connection and body are released.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
    }

    /**
     * Offers to remove the watermark in exchange for an ad. If the positive button finds no ad to
     * show, a toast is shown. The removal itself happens later in the RewardAdRewardedEvent
     * subscriber.
     */
    private void showWatermarkRemovalDialog() {
        if(AppOpenAdController.getInstance().adShowed)
            return;
        new MaterialDialog.Builder(activity).
                content(2131755303).
                positiveText(2131755304).
                negativeText(2131755146).
                autoDismiss(true).cancelable(true).
                callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        super.onNegative(materialDialog);
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if(AppOpenAdController.getInstance().adShowed)
                            return;
                        // Tags the ad with 4. When the RewardAdRewardedEvent arrives with that tag, the
                        // watermark for this page is turned off.
                        App.getInstance().currentPageIndex = 4;
                        // showAppOpenAdOrRewarded returns false when it shows nothing. The tag
                        // stays at 4 in that case.
                        if(!AppOpenAdController.getInstance().showAppOpenAdOrRewarded(activity)) {
                            ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(2131755068), 100);
                        }
                        dialog.dismiss();
                    }
                }).build().show();
    }

    /**
     * Switches the popup to another page's result. Only the watermark icon and the animation are
     * refreshed; the like icon and the unlock button keep what they were given for the earlier
     * page.
     */
    public void rebind(ImageResultInfo resultInfo, View anchor) {
        this.resultInfo = resultInfo;
        this.refreshWatermarkIcon();
        regionAnimView.setVisibility(View.VISIBLE);
        // As in the constructor, the animation is sized to 80% of the anchor width before being
        // restarted.
        regionAnimView.setRegionData(resultInfo, anchor.getWidth() * 0.8F);
        regionAnimView.startAnimation();
    }

    /**
     * Shows the popup centred on anchorView. The animation starts 150 ms later on the thread that
     * called showPopup, and the content fades in over 500 ms.
     */
    public void showPopup() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new BitmapDrawable());
        setClippingEnabled(false);
        // Uses the public focusable field, so callers can make the popup non-focusable before
        // showing it.
        setFocusable(focusable);
        showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        final Handler handler = new Handler();
        final Runnable startAnim = new Runnable() {
            @Override
            public void run() {
                try {
                    regionAnimView.startAnimation();
                } catch (Exception e) {
                }
            }
        };

        handler.postDelayed(startAnim, 150);
        // The first call puts the content at alpha 0 at once, so the second call fades it in over
        // 500 ms.
        ViewCompat.animate(contentLayout).alpha(0).setDuration(0).start();
        ViewCompat.animate(contentLayout).alpha(1).setDuration(500).start();
    }
    
    /**
     * Shows the pending full-screen ad only when FullAdManager reports its interval check passed.
     * Any Throwable is printed and not passed on, so a failing ad never blocks opening the next
     * page.
     */
    public void showInterstitialAd() {
        try {
            if (FullAdManager.getInstance().showFullAdOnInterval(activity)) {
                FullAdManager.getInstance().showPendingFullAd(activity);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Replaces the animation with the saved thumbnail from the progress thumbnail dir. If that
     * file is missing, nothing is loaded and the animation view stays invisible.
     */
    public void loadPreviewImage() {
        regionAnimView.setVisibility(View.INVISIBLE);

        if (!TextUtils.isEmpty(resultInfo.name)) {
            final File savedImage = new File(PathUtils.getProgressThumbnailDir(), resultInfo.name + ".png");

            if (savedImage.exists() && !TextUtils.isEmpty(resultInfo.name)) {
                // The Glide signature is the stored string under glideSignatureKey plus "_" plus
                // the name, or "default". PrepareAndOpenTask writes a new timestamp there, which
                // makes Glide treat the file as a new image instead of serving its cached copy.
                Glide.with(activity)
                        .load(savedImage)
                        .centerCrop()
                        .signature(new com.bumptech.glide.signature.ObjectKey(App.getInstance().getString(ImageLoader.glideSignatureKey + "_" + resultInfo.name, "default")))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .apply(ImageLoader.getThumbnailOptions())
                        .placeholder(2131230923)
                        .into(previewImageView);
            }
        }
    }

    /**
     * true shows the first button set, the rate layout, price and secondary text. false shows the
     * second like/save pair with the edit and share buttons and rewires unlockLayout to share.
     */
    public void switchMode(boolean state) {

        if (state) {
            viewState = 0;

            likeLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            saveLayout.setVisibility(View.VISIBLE);
            likeLayoutSecond.setVisibility(View.GONE);
            saveLayoutSecond.setVisibility(View.GONE);
            rateLayout.setVisibility(View.VISIBLE);
            // In this mode unlockText gets a 10 dp gap before its icon. The drawable is passed
            // straight to setCompoundDrawables without setting its bounds.
            unlockText.setText(2131755119);
            unlockText.setCompoundDrawablePadding(ImageLoader.dpToPx(App.getAppContext(), 10));
            unlockText.setCompoundDrawables(App.getAppContext().getResources().getDrawable(2131230950), null, null, null);
            priceText.setVisibility(View.VISIBLE);

            secondaryText.setVisibility(View.VISIBLE);
            firstIcon.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else {
            viewState = 1;

            likeLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            saveLayout.setVisibility(View.GONE);
            likeLayoutSecond.setVisibility(View.VISIBLE);
            saveLayoutSecond.setVisibility(View.VISIBLE);
            rateLayout.setVisibility(View.GONE);
            unlockText.setText(2131755081);
            unlockText.setCompoundDrawables(null, null, null, null);
            priceText.setVisibility(View.GONE);
            secondaryText.setVisibility(View.GONE);
            firstIcon.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);

            // Same like-icon choice as in the constructor, but it updates the second like label
            // that is visible in this mode.
            boolean isLike = App.getInstance().getBoolean("key_like_pre_" + resultInfo.name, false);
            if (isLike) {
                Drawable drawable = App.getAppContext().getResources().getDrawable(2131230936);
                drawable.setBounds(0, 0, ImageLoader.dpToPx(App.getAppContext(), 16), ImageLoader.dpToPx(App.getAppContext(), 16));
                secondLikeTextView.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = App.getAppContext().getResources().getDrawable(2131230935);
                drawable.setBounds(0, 0, ImageLoader.dpToPx(App.getAppContext(), 16), ImageLoader.dpToPx(App.getAppContext(), 16));
                secondLikeTextView.setCompoundDrawables(drawable, null, null, null);
                shareLayout.setOnClickListener(this);
            }

            // In this mode the main button shares the image instead of opening another page,
            // replacing the listener set by bindNextPage.
            unlockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startShareImage();
                }
            });

            // Edit passes action 0, so after confirmation the page's progress is cleared and it
            // reopens in ColorPaintActivity. Share passes action 1, which clears progress and only
            // dismisses the popup.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(2131755302, 0);
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog(2131755301, 1);
                }
            });

        }


    }


    /**
     * Null-checked and exceptions are swallowed, so callers can invoke it whether or not the views
     * have been bound. stopRegionAnim follows the same pattern.
     */
    public void startRegionAnim() {
        try {
            if (regionAnimView != null) {
                regionAnimView.startAnimation();
            }
        } catch (Exception e) {
        }
    }

    public void stopRegionAnim() {
        try {
            if (regionAnimView != null) {
                regionAnimView.stopAnimation();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Does nothing when there is no result info or its name is empty. INVISIBLE rather than GONE
     * keeps the icon's space in the layout when it is hidden.
     */
    public void refreshWatermarkIcon() {
        if(resultInfo != null && !TextUtils.isEmpty(resultInfo.name)) {
            boolean shown = isWatermarkShown(resultInfo.name);
            watermarkView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void initViews() {
        // The repository is created here and used by bindNextPage and PrepareAndOpenTask, so
        // neither can run before initViews.
        progressRepository = new ProgressRepository();
        contentLayout = (ConstraintLayout) findView(R.id.popup_container);
        closeButton = (ImageView) findView(R.id.close_button);
        previewImageView = (ImageView) findView(R.id.preview_img);
        regionAnimView = (RegionAnimView) findView(R.id.regionAnimView);
        rateLayout = (RelativeLayout) findView(R.id.rate_layout);
        unlockLayout = (RelativeLayout) findView(R.id.unlock_layout);
        unlockText = (TextView) findView(R.id.unlock_text);
        secondaryText = (TextView) findView(R.id.secondary_text);
        firstIcon = (ImageView) findView(R.id.first_icon);
        editButton = (ImageView) findView(R.id.popup_edit_button);
        shareButton = (ImageView) findView(R.id.popup_share_button);
        priceText = (AutofitTextView) findView(R.id.price_text);
        // The "second" like and save layouts start hidden; switchMode(false) is what makes them
        // visible.
        likeLayout = (RelativeLayout) findView(R.id.same_like_layout);
        shareLayout = (RelativeLayout) findView(R.id.share_to_layout);
        saveLayout = (RelativeLayout) findView(R.id.save_to_layout);
        likeLayoutSecond = (RelativeLayout) findView(R.id.same_like_layout_second);
        saveLayoutSecond = (RelativeLayout) findView(R.id.save_to_layout_second);
        likeLayoutSecond.setVisibility(View.GONE);
        saveLayoutSecond.setVisibility(View.GONE);
        likeTextView = (AutofitTextView) findView(R.id.tv_like);
        secondLikeTextView = (AutofitTextView) findView(R.id.tv_like_second);
        watermarkView = (ImageView) findView(R.id.watermark_iv);
        
        // These six views share this popup as listener, and onClick tells them apart by id.
        likeLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        likeLayoutSecond.setOnClickListener(this);
        saveLayoutSecond.setOnClickListener(this);
        watermarkView.setOnClickListener(this);

        // The close button stops the animation. For a ColorPaintActivity host it also tries a
        // full-screen ad and then finishes the activity. The popup is dismissed in every case
        // except when an app-open ad is on screen.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppOpenAdController.getInstance().adShowed)
                    return;
                stopRegionAnim();
                if (activity != null && activity instanceof ColorPaintActivity) {
                    try {
                        if (FullAdManager.getInstance().showNextFullAd(activity)) {
                            FullAdManager.getInstance().showPendingFullAd(activity);
                        }

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    activity.finish();
                }

                dismiss();
            }
        });

        // && binds tighter than ||. The layout shows when a reward ad is ready and allowed, or
        // when an app-open ad is ready. For example, no reward ad but an app-open ad ready still
        // shows it.
        if (AdmobRewardManager.getInstance(App.getAppContext()).isReady() && App.getInstance().shouldShowRewardAd()
            || AppOpenAdController.getInstance().isAppOpenAdReady(activity)) {
            rateLayout.setVisibility(View.VISIBLE);
            rateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AppOpenAdController.getInstance().adShowed)
                        return;
                    // Tags the ad with 6 and clears rewardPending. RewardAdRewardedEvent then sets it, and
                    // the following RewardAdClosedEvent grants the reward.
                    App.getInstance().currentPageIndex = 6;
                    rewardPending = false;
                    if(!AppOpenAdController.getInstance().showAppOpenAdOrRewarded(activity)) {
                        // With no ad shown, the tag is reset to -1 so a later reward event from
                        // elsewhere cannot match tag 6 and grant tips here.
                        App.getInstance().currentPageIndex = -1;
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(2131755068), 100);
                    }
                }
            });
        } else {
            // Hidden when no ad is available at construction time; it is not re-checked later.
            rateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onRelease() {

    }

    /**
     * The unregister pairs with the register in the constructor. After it runs, no reward events
     * reach this popup, so a reward finishing after dismissal grants nothing here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs before the ad guard, so the base class sees every click even while an
        // app-open ad is on screen.
        super.onClick(v);
        if(AppOpenAdController.getInstance().adShowed)
            return;
        switch (v.getId()) {
            // Both like layouts pass their own label so the icon changes on the one the user
            // tapped. Both save layouts run the same save.
            case R.id.watermark_iv:
                showWatermarkRemovalDialog();
                break;
            case R.id.same_like_layout:
                likeImage(likeTextView);
                break;
            case R.id.share_to_layout:
                startShareImage();
                break;
            case R.id.save_to_layout:
                startSaveImage();
                break;
            case R.id.same_like_layout_second:
                likeImage(secondLikeTextView);
                break;
            case R.id.save_to_layout_second:
                startSaveImage();
                break;
        }
    }

    /**
     * Delivered on the main thread. With tag 4 the watermark flag for the current page is cleared
     * and the icon hidden at once. With tag 6 the reward is only recorded and is granted on close.
     * Other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdRewardedEvent event) {
        if(App.getInstance().currentPageIndex == 4) {
            // Writes a preference, so the watermark stays off for this page name in later saves
            // and shares.
            setWatermarkShown(resultInfo.name, false);
            refreshWatermarkIcon();
        } else if(App.getInstance().currentPageIndex == 6) {
            rewardPending = true;
        }
    }

    /**
     * Null-checked because RewardAdClosedEvent can call it.
     */
    public void hideRateLayout() {
        if(rateLayout != null) {
            rateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * After an ad this popup requested (tag 4 or 6) closes, a new reward ad is loaded when none is
     * ready and reward ads are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdClosedEvent event) {
        if((App.getInstance().currentPageIndex == 4 || App.getInstance().currentPageIndex == 6)) {
            if(!AdmobRewardManager.getInstance(App.getAppContext()).isReady() && App.getInstance().shouldShowRewardAd())
                AdmobRewardManager.getInstance(App.getAppContext()).loadAd();
        }
        // Three tips are granted only if RewardAdRewardedEvent marked the reward while the tag was 6. Clearing
        // rewardPending afterwards stops a repeated RewardAdClosedEvent from granting again.
        if(App.getInstance().currentPageIndex == 6 && rewardPending) {
            // Three tips are added through PageManager, then a confirmation toast is shown by the
            // platform Toast on Android R and later, or by ToastManager with duration 2000 before
            // it.
            PageManager.getInstance().addTipsCount(3);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    // 创建Toast并显示
                    Toast.makeText(App.getAppContext(), 2131755311, Toast.LENGTH_SHORT).show();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(2131755311), 2000);
            }
            hideRateLayout();
            rewardPending = false;
            try {
                // The review popup is offered only when the host is ColorPaintActivity, and any
                // Throwable it raises is printed and dropped.
                if(activity != null && activity instanceof ColorPaintActivity) {
                    ((ColorPaintActivity) activity).showReviewDialogPopwindow();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Recorded on every RewardAdClosedEvent, whatever the tag.
        AdTimeChecker.recordTime("FULL_AD_INTERVAL");
    }

    /**
     * Resets the current page: its progress, regions and stored PNG are deleted in the background.
     * The thumbnail signature is renewed so cached previews change, and then the page is reopened
     * or the popup is closed depending on pendingAction.
     */
    private class PrepareAndOpenTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // Progress is deleted before the regions and the PNG. The ThumbnailChangedEvent is
            // posted from this background thread after all deletions, so subscribers see the files
            // already gone.
            progressRepository.deleteImageProgress(resultInfo.name);

            progressRepository.deleteRegionsByName(resultInfo.name);

            // A new millisecond timestamp becomes the Glide signature for this page, which
            // invalidates every thumbnail request keyed on the old value.
            App.getInstance().putString(ImageLoader.glideSignatureKey + "_" + resultInfo.name, "" + System.currentTimeMillis());
            PageManager.deletePng(resultInfo.name);
            ThumbnailChangedEvent meta = new ThumbnailChangedEvent();
            meta.imageName = resultInfo.name;
            EventBus.getDefault().post(meta);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // ProgressResetEvent is posted on the main thread after the background work, before
            // the progress dialog closes.
            EventBus.getDefault().post(new ProgressResetEvent());

            if (null != progressDialog
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // Only action 0 reopens the page. Any exception from startActivity is swallowed,
                // and the popup is still dismissed below.
                if (pendingAction == 0) {
                    App.getInstance().currentPageName = resultInfo.name;
                    ColorPaintActivity.startActivity(resultInfo.imageUrl, resultInfo.name, resultInfo.isFromCache, fromHome);
                }
            } catch (Exception e) {
            }

            stopRegionAnim();

            dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null != progressDialog
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Indeterminate, non-cancellable dialog with autoDismiss off; onPostExecute must
            // dismiss it.
            progressDialog = new MaterialDialog.Builder(activity).
                    progress(true, 0).
                    content(2131755086).
                    autoDismiss(false).
                    cancelable(false).
                    build();
            showDialogKeepScreenOn(progressDialog);
        }
    }

    /**
     * Renders the page into a 2048×2048 PNG and writes it to the shared Pictures collection on
     * Android Q and later, or to PathUtils.getExternalOutputPath() before that, then reports the
     * result with a toast.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                String saved_filename = resultInfo.name;

                OutputStream fos = null;
                // 打印分辨率
                float pixelScale = 2048.0f / (500.0f * resultInfo.mScale);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // SAVE_PIC is cleared before writing and set to true only after the stream
                    // closes. onPostExecute reads it to choose the success or failure toast on Q
                    // and later.
                    App.getInstance().putBoolean("SAVE_PIC", false);
                    ContentResolver resolver = App.getAppContext().getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, saved_filename.trim());
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + VectorImageView.SPTR + "paintbox");

                    // If insert returns null, requireNonNull throws. The outer catch then leaves
                    // SAVE_PIC false and nothing is written.
                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));

                } else {
                    // Before Q, the output directory is created if missing before the
                    // FileOutputStream is opened in it.
                    final String saveOutputPath = PathUtils.getExternalOutputPath();
                    final File root = new File(saveOutputPath);
                    final File imageFile = new File(root.getAbsolutePath(), saved_filename.trim() + ".png");
                    if (!root.exists()) {
                        root.mkdirs();
                    }

                    fos = new FileOutputStream(imageFile);
                }

                // A PNG in the SVG local dir under the page name, if it decodes, replaces vector
                // drawing. A file that exists but fails to decode leaves svgBmp null and falls
                // back to vectors.
                File savedImage = new File(PathUtils.getSvgLocalDir() + "/" + resultInfo.name + ".png");
                Bitmap svgBmp = null;

                if (savedImage.exists()) {
                    svgBmp = BitmapFactory.decodeFile(savedImage.getAbsolutePath());
                    if (svgBmp != null) {
                        pixelScale = 2048.0f / (512.0f * resultInfo.mScale);
                    }
                }

                Bitmap logoBitmap = null;
                // The watermark logo is decoded only when isWatermarkShown is true for this page
                // name, so subscribed users and pages whose watermark was removed get none.
                if(isWatermarkShown(saved_filename)) {
                    logoBitmap = BitmapFactory.decodeResource(App.getAppContext().getResources(), 2131230938);
                }

                // 2048*2048
                final Bitmap bitmap = Bitmap.createBitmap(2048, 2048, Bitmap.Config.ARGB_8888);
                Paint mPaint = new Paint();
                mPaint.setStyle(Paint.Style.FILL);

                Canvas mCanvas = new Canvas(bitmap);
                // The white fill means unpainted or transparent areas come out white in the PNG.
                bitmap.eraseColor(Color.WHITE);
                mCanvas.drawColor(Color.WHITE);
                // 因为截的是矩陈区域,调度save()和restore,保存canvas的matrix
                mCanvas.save();

                // Two render paths. If no PNG in the SVG local dir decodes, the regions and lines
                // are drawn as vectors at pixelScale. If one does, that bitmap is scaled over the
                // 2048 canvas and the vector lists are not drawn at all.
                if (svgBmp == null) {
                    mCanvas.scale(pixelScale, pixelScale, 0, 0);

                    if (resultInfo != null && resultInfo.mRegionList.size() > 0) {
                        for (int i = 0; i < resultInfo.mRegionList.size(); i++) {
                            try {
                                // Region names are parsed as colours, for example "#FF0000". A
                                // name that does not parse paints the region white.
                                int color = Color.parseColor(resultInfo.mRegionList.get(i).name);
                                mPaint.setColor(color);
                            } catch (Exception e) {
                                mPaint.setColor(Color.WHITE);
                            }
                            mCanvas.drawPath(resultInfo.mRegionList.get(i).path, mPaint);
                            // Each region is stroked in its own colour after filling, so its
                            // outline is painted too. Width 1.0 is in scaled units, about 4 output
                            // pixels at pixelScale 4.096.
                            mPaint.setStyle(Paint.Style.STROKE);
                            mPaint.setStrokeWidth(1.0f);
                            mCanvas.drawPath(resultInfo.mRegionList.get(i).path, mPaint);
                            mPaint.setStyle(Paint.Style.FILL);
                        }
                    }
                    if (resultInfo != null && resultInfo.mLineList.size() > 0) {
                        // Dither and anti-aliasing are on only while lines are drawn and are
                        // turned off again afterwards. Regions are filled without anti-aliasing.
                        mPaint.setDither(true);
                        mPaint.setAntiAlias(true);
                        for (int i = 0; i < resultInfo.mLineList.size(); i++) {
                            try {
                                // Line names are parsed as colours too, but a line that does not
                                // parse falls back to black. Lines are drawn after all regions so
                                // they sit on top.
                                int color = Color.parseColor(resultInfo.mLineList.get(i).name);
                                mPaint.setColor(color);
                            } catch (Exception e) {
                                mPaint.setColor(Color.BLACK);
                            }
                            mCanvas.drawPath(resultInfo.mLineList.get(i).path, mPaint);
                        }
                        mPaint.setDither(false);
                        mPaint.setAntiAlias(false);
                    }
                } else {
                    // Stretches the stored bitmap to 2048 pixels. Example: a 1024-pixel-wide PNG
                    // gives scl 2.0. The same factor is used vertically, so a non-square source
                    // keeps its aspect ratio.
                    float scl = 2048.0f / svgBmp.getWidth();
                    mCanvas.scale(scl, scl, 0, 0);
                    mCanvas.drawBitmap(svgBmp, 0, 0, mPaint);
                }

                // Drops the scale so the watermark below is placed in raw 2048-pixel coordinates,
                // whatever pixelScale or scl was.
                mCanvas.restore();
                if (logoBitmap != null) {
                    // Places the logo 20 pixels from the bottom-right corner. Example: a 300×100
                    // logo is drawn at (1728, 1928).
                    mCanvas.drawBitmap(logoBitmap, 2048.0f - logoBitmap.getWidth() - 20, 2048.0f - logoBitmap.getHeight() - 20, mPaint);
                }

                // PNG is lossless, so the quality argument 100 is ignored by Bitmap.compress for
                // this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                // 刷新流
                fos.flush();
                // 关闭流
                fos.close();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    App.getInstance().putBoolean("SAVE_PIC", true);

            } catch (Throwable t) {
                // Any Throwable, including a failed bitmap allocation or a null stream, lands
                // here. On Q and later the flag records the failure; before Q, onPostExecute
                // checks the file instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    App.getInstance().putBoolean("SAVE_PIC", false);
            }

            return null;
        }

        /**
         * Dismisses the progress dialog, then picks a toast. On Q and later the SAVE_PIC flag
         * decides success. Before Q the output file must exist, and if it does a media-scan
         * broadcast makes it visible to gallery apps.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                super.onPostExecute(aVoid);

                if (null != progressDialog
                        && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if(App.getInstance().getBoolean("SAVE_PIC", false)) {
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(2131755092, resultInfo.name + ".png", Environment.DIRECTORY_PICTURES + VectorImageView.SPTR + "paintbox"), 700);
                    } else {
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(2131755090, resultInfo.name + ".png"), 700);
                    }

                } else {
                    File saveFile = new File(PathUtils.getExternalOutputPath(), resultInfo.name + ".png");
                    // Only existence is checked, so a file with the same name left by an earlier
                    // save also counts as success.
                    if (saveFile.exists()) {
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(2131755092, resultInfo.name + ".png", PathUtils.getExternalOutputPath()), 700);
                        Uri uri = Uri.fromFile(saveFile);
                        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                uri));
                    } else {
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(2131755090, resultInfo.name + ".png"), 700);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closes any dialog still showing before building a new indeterminate, non-cancellable
            // one that onPostExecute dismisses.
            if (null != progressDialog
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new MaterialDialog.Builder(activity).
                    progress(true, 0).
                    content(2131755086).
                    autoDismiss(false).
                    cancelable(false).
                    build();
            showDialogKeepScreenOn(progressDialog);
        }
    }

    /**
     * Uses the same rendering as SaveImageTask, but on Q and later it writes into an "output"
     * folder under Pictures/paintbox. After writing, it opens a share chooser for the file instead
     * of only reporting where it was saved.
     */
    private class SaveAndShareTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                String saved_filename = resultInfo.name;


                // 打印分辨率
                float pixelScale = 2048.0f / (resultInfo.mScale * 500.0f);

                // 2048*2048
                final Bitmap bitmap = Bitmap.createBitmap(2 * 1024, 2 * 1024, Bitmap.Config.ARGB_8888);

                OutputStream fos = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    App.getInstance().putBoolean("SAVE_PIC", false);
                    ContentResolver resolver = App.getAppContext().getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, saved_filename.trim());
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    // The relative path has one more level than SaveImageTask's, so a shared image
                    // lands in a different folder from a saved one.
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + VectorImageView.SPTR + "paintbox" + VectorImageView.SPTR + "output");

                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));

                } else {
                    final String saveOutputPath = PathUtils.getExternalOutputPath();
                    final File root = new File(saveOutputPath);
                    // Before Q, the directory is created before the file object is built and the
                    // stream opened. Both tasks use PathUtils.getExternalOutputPath(), so a share
                    // overwrites a saved file with the same name.
                    if (!root.exists()) {
                        root.mkdirs();
                    }
                    final File imageFile = new File(root.getAbsolutePath(), saved_filename.trim() + ".png");

                    fos = new FileOutputStream(imageFile);
                }

                com.pixplicity.sharp.LogUtil.i("Share", "Share::Urls.getShaderPathDir()-->" + PathUtils.getSvgLocalDir());
                File savedImage = new File(PathUtils.getSvgLocalDir() + "/" + resultInfo.name + ".png");
                com.pixplicity.sharp.LogUtil.i("Share", "Share::shaderFile-->" + savedImage.getAbsolutePath());
                Bitmap svgBmp = null;

                if (savedImage.exists()) {
                    svgBmp = BitmapFactory.decodeFile(savedImage.getAbsolutePath());
                    if (svgBmp != null) {
                        pixelScale = 2048.0f / (resultInfo.mScale * 512.0f);
                    }
                }

                Bitmap logo = null;
                if(isWatermarkShown(saved_filename)) {
                    logo = BitmapFactory.decodeResource(App.getAppContext().getResources(), 2131230938);
                }
                Paint mPaint = new Paint();
                mPaint.setStyle(Paint.Style.FILL);

                Canvas mCanvas = new Canvas(bitmap);
                bitmap.eraseColor(Color.WHITE);
                mCanvas.drawColor(Color.WHITE);
                // 因为截的是矩陈区域,调度save()和restore,保存canvas的matrix
                mCanvas.save();
                // Same two render paths as SaveImageTask: vector regions and lines at pixelScale
                // when no stored PNG decodes, otherwise the PNG stretched to 2048 pixels.
                if (svgBmp == null) {
                    mCanvas.scale(pixelScale, pixelScale, 0, 0);

                    if (resultInfo != null && resultInfo.mRegionList.size() > 0) {
                        for (int i = 0; i < resultInfo.mRegionList.size(); i++) {
                            try {
                                int color = Color.parseColor(resultInfo.mRegionList.get(i).name);
                                mPaint.setColor(color);
                            } catch (Exception e) {
                                mPaint.setColor(Color.WHITE);
                            }
                            mCanvas.drawPath(resultInfo.mRegionList.get(i).path, mPaint);
                            mPaint.setStyle(Paint.Style.STROKE);
                            mPaint.setStrokeWidth(1.0f);
                            mCanvas.drawPath(resultInfo.mRegionList.get(i).path, mPaint);
                            mPaint.setStyle(Paint.Style.FILL);
                        }
                        // Leaves the paint in FILL after the region loop so the line pass fills
                        // its paths.
                        mPaint.setStyle(Paint.Style.FILL);

                    }
                    if (resultInfo != null && resultInfo.mLineList.size() > 0) {
                        mPaint.setDither(true);
                        mPaint.setAntiAlias(true);
                        for (int i = 0; i < resultInfo.mLineList.size(); i++) {
                            try {
                                int color = Color.parseColor(resultInfo.mLineList.get(i).name);
                                mPaint.setColor(color);
                            } catch (Exception e) {
                                mPaint.setColor(Color.BLACK);
                            }
                            mCanvas.drawPath(resultInfo.mLineList.get(i).path, mPaint);
                        }
                        mPaint.setDither(false);
                        mPaint.setAntiAlias(false);
                    }
                } else {
                    float scl = 2048.0f / svgBmp.getWidth();
                    mCanvas.scale(scl, scl, 0, 0);
                    mCanvas.drawBitmap(svgBmp, 0, 0, mPaint);
                }
                // Restoring drops the scale so the logo is placed in raw 2048-pixel coordinates,
                // 20 pixels in from the bottom-right corner.
                mCanvas.restore();
                if (logo != null) {
                    mCanvas.drawBitmap(logo, 2048.0f - logo.getWidth() - 20, 2048.0f - logo.getHeight() - 20, mPaint);
                }
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                // 刷新流
                fos.flush();
                // 关闭流
                fos.close();


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    App.getInstance().putBoolean("SAVE_PIC", true);
                }

            } catch (FileNotFoundException t) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    App.getInstance().putBoolean("SAVE_PIC", false);
                }
                t.printStackTrace();
            } catch (IOException t) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    App.getInstance().putBoolean("SAVE_PIC", false);
                }
                t.printStackTrace();
            } catch (Exception t) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    App.getInstance().putBoolean("SAVE_PIC", false);
                }
                t.printStackTrace();
            }


            return null;
        }

        /**
         * Closes the progress dialog, then finds the written file and opens the share chooser, or
         * shows the failure toast when the file cannot be found or the chooser throws.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                super.onPostExecute(aVoid);

                if (null != progressDialog
                        && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    if (App.getInstance().getBoolean("SAVE_PIC", false)) {
                        String saved_filename = resultInfo.name;
                        // On Q and later, the file is looked up under
                        // PathUtils.getPicturesOutputPath(). Sharing goes ahead only if SAVE_PIC
                        // is true and that file exists.
                        File saveFile = new File(PathUtils.getPicturesOutputPath(), saved_filename.trim() + ".png");
                        com.pixplicity.sharp.LogUtil.i("Share", "Share:: path-->" + PathUtils.getPicturesOutputPath());
                        com.pixplicity.sharp.LogUtil.i("Share", "Share::saveFile path-->" + saveFile.getAbsolutePath());
                        com.pixplicity.sharp.LogUtil.i("Share", "Share::saveFile.exists()-->" + saveFile.exists());
                        if (saveFile.exists()) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                // FileProvider.getUriForFile needs an authority that matches a
                                // provider declared in the app manifest, and the file must sit
                                // under one of that provider's configured paths, or it throws and
                                // the failure toast is shown.
                                Uri imageUri = FileProvider.getUriForFile(App.getAppContext(), "color.coloring.number.paint.drawing.art.pixel.puzzle", saveFile);
                                com.pixplicity.sharp.LogUtil.i("Share", "Share::imageUri-->" + imageUri);
                                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                intent.putExtra(Intent.EXTRA_TEXT, "123");
                                intent.setType("image/*");
                                activity.startActivity(Intent.createChooser(intent, App.getAppContext().getResources().getString(2131755087)));
                                final Uri uri = Uri.fromFile(saveFile);
                                com.pixplicity.sharp.LogUtil.i("Share", "Share::uri-->" + uri);
                                // After the chooser is started, a media-scan broadcast is sent for
                                // the same file.
                                App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        uri));
                            } catch (Exception t) {
                                ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(2131755091, resultInfo.name + ".png"), 700);
                                t.printStackTrace();
                            }
                        } else {
                            ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(2131755091, resultInfo.name + ".png"), 700);
                        }
                    } else {
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(2131755091, resultInfo.name + ".png"), 700);
                    }

                } else {
                    String saved_filename = resultInfo.name;
                    File saveFile = new File(PathUtils.getExternalOutputPath(), saved_filename.trim() + ".png");
                    com.pixplicity.sharp.LogUtil.i("Share", "Share::saveFile.exists()-->" + saveFile.exists());
                    if (saveFile.exists()) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(App.getAppContext(), "color.coloring.number.paint.drawing.art.pixel.puzzle", saveFile) : Uri.fromFile(saveFile));
                            intent.setType("image/*");
                            // The chooser is started on the host activity. The catch shows the
                            // failure toast if starting it or building the URI throws.
                            activity.startActivity(Intent.createChooser(intent, App.getAppContext().getResources().getString(2131755087)));
                            final Uri uri = Uri.fromFile(saveFile);
                            App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    uri));
                        } catch (Exception t) {
                            ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(2131755091, resultInfo.name + ".png"), 700);
                            t.printStackTrace();
                        }
                    } else {
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(2131755091, resultInfo.name + ".png"), 700);
                    }

                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // As in the other tasks, a dialog still showing is closed before a new one is built.
            // The save and share entry points refuse to start while it is visible.
            if (null != progressDialog
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new MaterialDialog.Builder(activity).
                    progress(true, 0).
                    content(2131755086).
                    autoDismiss(false).
                    cancelable(false).
                    build();
            showDialogKeepScreenOn(progressDialog);
        }
    }

}
