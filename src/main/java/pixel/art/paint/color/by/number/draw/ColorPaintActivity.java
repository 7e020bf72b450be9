/*
 * Runs the paint-by-number screen for one picture. It finds the picture's vector file on disk or
 * downloads it with OkGo, loads it into ColorPaintView, lists its colors in a horizontal
 * RecyclerView and moves the selection to the next unfinished color as each one completes. Tips
 * and the bucket fill can be paid for with rewarded or app-open ads, which report back through
 * EventBus; App.currentPageIndex (1, 3 or 5) marks which action is waiting, and flags such as
 * mIsGetTips and mCanColorList carry a reward from the rewarded event to the closed event. Two
 * main-thread Handlers drive repeating timers for the tip badge and the extra-tips offer, and
 * onDestroy stops them and unregisters from EventBus. When the last color is filled, a completion
 * animation runs, non-subscribers may get a full-screen ad, and ResultPageTask builds the result
 * popup.
 */
package pixel.art.paint.color.by.number.draw;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.pixplicity.sharp.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.ad.AdTimeChecker;
import pixel.art.paint.color.by.number.draw.ad.AppOpenAdController;
import pixel.art.paint.color.by.number.draw.ad.BannerAdManager;
import pixel.art.paint.color.by.number.draw.ad.FullAdManager;
import pixel.art.paint.color.by.number.draw.ad.preload.AdmobRewardManager;
import pixel.art.paint.color.by.number.draw.ad.preload.RewardedInterstitialManager;
import pixel.art.paint.color.by.number.draw.ad.tradplus.TradPlusRewardManager;
import pixel.art.paint.color.by.number.draw.adapter.ColorListAdapter;
import pixel.art.paint.color.by.number.draw.bean.ColorInfo;
import pixel.art.paint.color.by.number.draw.bean.ImageResultInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionPath;
import pixel.art.paint.color.by.number.draw.event.ImageLoadFailedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdClosedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdRewardedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadFailedEvent;
import pixel.art.paint.color.by.number.draw.event.ShowCountDownEvent;
import pixel.art.paint.color.by.number.draw.event.CheckTipsEvent;
import pixel.art.paint.color.by.number.draw.event.RewardedInterstitialRewardedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdShownEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadingEvent;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.manager.RegionManager;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;
import pixel.art.paint.color.by.number.draw.util.FileDownloadCallback;
import pixel.art.paint.color.by.number.draw.util.FreeVipManager;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;
import pixel.art.paint.color.by.number.draw.util.IntentHelper;
import pixel.art.paint.color.by.number.draw.util.PathUtils;
import pixel.art.paint.color.by.number.draw.util.PromoBannerHelper;
import pixel.art.paint.color.by.number.draw.util.ToastManager;
import pixel.art.paint.color.by.number.draw.view.ColorPaintView;
import pixel.art.paint.color.by.number.draw.view.CountDownView;
import pixel.art.paint.color.by.number.draw.view.FlyView;
import pixel.art.paint.color.by.number.draw.view.ImageResultPopup;
import pixel.art.paint.color.by.number.draw.view.SeekBarWithNumber;
import pixel.art.paint.color.by.number.draw.view.TapDismissAltPopup;
import pixel.art.paint.color.by.number.draw.view.TapDismissNoticePopup;
import pixel.art.paint.color.by.number.draw.view.VectorImageView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the paint view's ImageCommandsListener, which supplies the fill color, as the click
 * listener for every button registered in initView, and as the EasyPermissions callback target for
 * file permission requests.
 */
public class ColorPaintActivity extends Activity implements VectorImageView.ImageCommandsListener, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Path segment that doPath inserts between the server base and "/image/" when it builds a
     * remote picture path.
     */
    private static final String bundleName = "tcolorlite";
    /**
     * Period of CheckTipsRunnable: a CheckTipsEvent every 15 * 1000 = 15000 ms.
     */
    private static final long CHECK_TIPS_AD_TIME = 15 * 1000;
    /**
     * Delay of AddTipsRunnable: 2 * 60 * 1000 = 120000 ms. It applies to the first run after
     * initData and to each restart after a tip is used or earned.
     */
    private static final long CHECK_ADD_TIPS_AD_TIME = 2 * 60 * 1000;
    /**
     * Tip-count threshold that AddTipsRunnable and addTipsFromTopAnim compare PageManager's count
     * against.
     */
    private static final long CHECK_ADD_TIPS_AD_NUM = -1;
    private static final int REQUEST_CODE_FILE_PERMISSIONS = 1;

    private ColorPaintView mColorPaintView;
    private TextView mCurrentText;

    private ImageView mBucketView;
    private ImageView mTipsView;
    private ImageView m11BackView;
    private ImageView mVipView, mVipFreeView;
    private ProgressBar mProgressView;
    private TextView mPercentView;
    private MaterialDialog mExitDialog, mReviewDialog;
    private RelativeLayout mLayoutMenu;
    private Button mBtnAutoColor2, mBtnAutoColor, mBtnGreenPoint, mBtnReset, mBtnTip, mBtnColorAll;

    /**
     * Minimum gap, in ms, between accepted taps on the tips and bucket views. Both share
     * mLastClickTime, so a tap on one also blocks the other for 3 s.
     */
    public static final long TIME_INTERVAL = 3000;
    private long mLastClickTime = 0;
    private RelativeLayout mLoadingLayout;
    private ProgressBar mLoadingProgressBar;

    private RelativeLayout mLoadFailedLayout;
    private RelativeLayout mLoadFailedNetWorkLayout;
    private TextView mLoadRetryBtn;
    private AppCompatDialog mLoadingDialog;

    private String mImagePath;
    private String mImageName;
    /**
     * Set from the "isfromcache" extra. True makes loadData pass mImagePath straight to
     * loadSvgFile, with no local-file lookup and no download.
     */
    private boolean mIsFromCache = false;
    /**
     * Passed on to ImageResultPopup and to the relaunch done by the RewardAdClosedEvent handler.
     */
    private boolean mIsCustomData = false;

    /**
     * Color used for fills and returned by getCurrentColor. It stays white until a color item is
     * clicked.
     */
    private String mCurrentColor = "#FFFFFF";
    private List<ColorInfo> mColorList;
    private RecyclerView mRecyclerView;
    private ColorListAdapter mAdapter;
    private ImageView mIvBack;
    private RegionManager mRegionManager;
    private ImageView mTipsAnimView;
    private AutofitTextView mTipsCountView;
    /**
     * Time of the last accepted showTips call, used for its 500 ms debounce. initData seeds it
     * with the start time, so tips are refused during the first 500 ms on screen.
     */
    private long mShowTipsClickDuration;

    private FlyView mFlyView;
    private RelativeLayout mCompleteLayout;
    /**
     * Current ResultPageTask. showFinishDialog does not start a second task while this one's
     * status is RUNNING.
     */
    private ResultPageTask mFinishDialogTask;
    /**
     * Result popup built by ResultPageTask. onResume, onStop and onDestroy forward to it while it
     * is showing.
     */
    private ImageResultPopup mWindow;
    /**
     * Set in onDestroy so that CheckTipsRunnable stops posting itself again; mHandlerAddTipsStop
     * does the same for AddTipsRunnable.
     */
    private boolean mHandlerStop = false;
    private boolean mHandlerAddTipsStop = false;
    private CheckTipsRunnable mCheckRunnable;
    private Handler mCheckTipsHandler;
    private RelativeLayout mCountDownLayout;
    private CountDownView mCountDownView;
    private RelativeLayout bannerView;
    private AnimatorSet mTipsAnimSet;
    /**
     * Window coordinates of mTipsView and mTipsAnimView. They are captured on first use and then
     * reused, so the fly offset in showAddRewardAdAnim always comes from that first measurement.
     */
    private int[] tipsViewLocation;
    private int[] tipsAnimViewLocation;
    private AlertDialog mExitAdDialog;
    /**
     * Scratch timestamp for the tap debounce in onClick.
     */
    long nowTime = System.currentTimeMillis();
    private AlertDialog mFreeVipAlertDialog;
    /**
     * Starts true and becomes false when the last color is filled during this session. After that,
     * onDestroy does not call destroyBannerAd.
     */
    private boolean isShowBannerAd = true;
    /**
     * Cleared before each bucket ad, after the closed event and when handleFly throws. The bucket
     * fill runs only if the flag is still set when the ad closes.
     */
    private boolean mCanColorList = false;
    /**
     * Marks that 2 tips were just earned from a reward ad. The closed-event handler plays the tip
     * animation once for it and clears it; showTips and addTipsFromTopAnim clear it before they
     * show an ad.
     */
    private boolean mIsGetTips = false;
    private Handler mAddTipsHandler;
    private AddTipsRunnable mAddTipsRunnable;
    /**
     * True when the picture was already complete at load time. The result popup is then switched
     * with switchMode(false), and the debug reset clears the flag.
     */
    private boolean mFirstComplete = false;
    /**
     * Records whether showFinishFullAd showed an interval full ad. showReviewDialog does nothing
     * while this is true, so the review prompt does not follow that ad.
     */
    private boolean mShowFullAd = false;
    /**
     * Caps the rewarded-ad reloads started from RewardAdClosedEvent events at eight per activity instance.
     */
    private int mAdmobLoadCount = 8;
    private SharedPreferences sPref;
    private MaterialDialog mLoadingAdDialog;
    /**
     * Starts true. The completion handler sets it to true only when it chooses the
     * rewarded-interstitial prompt, and to false for the other two ad paths. ResultPageTask shows
     * the review dialog only when it is false. Subscribers do not enter that branch, so for them
     * it stays true.
     */
    private boolean isShowRewardFullAd = true;
    private boolean isShowFinishAnimator = false;
    /**
     * Minutes passed to AdTimeChecker.isMinutesElapsed under the COLOR_PAINT_RWD_LOAD key before
     * the tips or bucket button starts another app-open ad load.
     */
    private int mColorPaintRwdLoadMinute = 1;

    /**
     * Packs the picture's extras and launches the activity through the application context. The
     * "path" extra is built by doPath; initData reads path, name and both flags.
     */
    public static void startActivity(String url, String name, boolean isFromCache, boolean isCustomData) {
        Bundle bundle = new Bundle();
        bundle.putString("urls", url);
        bundle.putString("path", doPath(name, url));
        bundle.putString("name", name);
        bundle.putBoolean("isfromcache", isFromCache);
        bundle.putBoolean("iscustomdata", isCustomData);
        IntentHelper.startActivityWithExtras(App.getAppContext(), ColorPaintActivity.class, bundle);
    }

    /**
     * Registers with EventBus first, so the reward and load events reach this instance. initView
     * must run before initData, which uses the RecyclerView and retry button found there. It then
     * starts the ad loads that are not ready yet: AdmobRewardManager only when
     * App.shouldShowRewardAd allows it, RewardedInterstitialManager only for non-subscribers, and
     * TradPlusRewardManager whenever it is not ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only logs the marker string that onSaveInstanceState stores; no other state is restored
        // from the bundle.
        if (savedInstanceState != null) {
            LogUtil.i("wuhao", "onCreate savedInstanceState color paint activity ==>>" + savedInstanceState.getString("wuhao", "default"));
        }
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_color_paint);

        initView();
        initData();
        initBannerAd();
        AnalyticsHelper.trackClick(App.getAppContext(), "image_play_" + mImageName);
        if (!AdmobRewardManager.getInstance(App.getAppContext()).isReady() && App.getInstance().shouldShowRewardAd()) {
            AdmobRewardManager.getInstance(App.getAppContext()).loadAd();
        }
        if (!App.getInstance().isSubscribed()) {
            RewardedInterstitialManager.getInstance(this).loadIfNeeded();
        }
        if (!TradPlusRewardManager.getInstance(this).isReady()) {
            TradPlusRewardManager.getInstance(this).loadAd();
        }
        AdTimeChecker.recordTime("KEY_NATIVE_AD_INTERVAL");
        AnalyticsHelper.trackScreen(App.getAppContext(), "play", "ColorPaintActivity");
    }

    public boolean isEnableNativeAd() {
        return false;
    }

    /**
     * Starts both repeating timers before it reads the intent, so they run even when the extras
     * are missing. With an empty path or name it returns before it creates the adapter or loads
     * anything.
     */
    private void initData() {
        mShowTipsClickDuration = System.currentTimeMillis();
        mRegionManager = new RegionManager();
        mCheckRunnable = new CheckTipsRunnable();
        mAddTipsRunnable = new AddTipsRunnable();
        mCheckTipsHandler = new Handler();
        mCheckTipsHandler.postDelayed(mCheckRunnable, CHECK_TIPS_AD_TIME);
        mAddTipsHandler = new Handler();
        mAddTipsHandler.postDelayed(mAddTipsRunnable, CHECK_ADD_TIPS_AD_TIME);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mImagePath = intent.getStringExtra("path");
        mImageName = intent.getStringExtra("name");
        mIsFromCache = intent.getBooleanExtra("isfromcache", false);
        mIsCustomData = intent.getBooleanExtra("iscustomdata", false);
        if (TextUtils.isEmpty(mImagePath) || TextUtils.isEmpty(mImageName)) {
            return;
        }
        // The adapter is built and wired before loadData runs, because loadSvgFile's success path
        // hands it the color list.
        mAdapter = new ColorListAdapter(getApplicationContext());
        mRecyclerView.setAdapter(mAdapter);

        // Turns off change animations so that a filled item redraws in place. The cast is wrapped
        // because the item animator may be null or of another type, and either failure is ignored.
        try {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        } catch (Exception e) {

        }
        mRecyclerView.getItemAnimator().setChangeDuration(0);

        // Decides whether color items react to taps. They do not while an app-open ad is on screen
        // or while either tip animation runs; without a paint view, taps are allowed.
        mAdapter.setOnClickEnableListener(new ColorListAdapter.OnClickEnableListener() {
            @Override
            public boolean isClickEnabled() {
                if (AppOpenAdController.getInstance().adShowed) {
                    return false;
                }
                if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
                    return false;
                }

                return mColorPaintView == null || !mColorPaintView.isShowTipsAnimRunning();
            }
        });

        mAdapter.setOnItemClickListener(new ColorListAdapter.OnItemClickListener() {
            // The same three blocks apply only when isEnable is true. A click with isEnable false
            // still changes mCurrentColor and previews that color's regions.
            @Override
            public void onItemClick(ColorInfo colorInfo, boolean isEnable) {
                if (colorInfo == null) {
                    return;
                }
                if (AppOpenAdController.getInstance().adShowed && isEnable) {
                    return;
                }
                if (mTipsAnimSet != null && mTipsAnimSet.isRunning() && isEnable) {
                    return;
                }
                if (mColorPaintView != null && mColorPaintView.isShowTipsAnimRunning() && isEnable) {
                    return;
                }

                mCurrentColor = colorInfo.color;
                mColorPaintView.displayPreFillRegions(colorInfo.regions);
            }
        });

        // Runs when all regions of one color are filled. The search for the next unfinished color
        // starts at the finished position and wraps: from position 4 of 6 it tries 4 and 5, then 0
        // to 3.
        mAdapter.setOnColorFilledListener((position) -> {
            int nextPos = getNextFillPosition(mColorList, position);
            // -1 means no color has regions left, so the picture is finished.
            if (nextPos == -1) {
                mColorPaintView.showFinishAnim(new Runnable() { // 展示结束动画
                    @Override
                    public void run() {
                        showFinishAnim(); // 显示结算页
                    }
                });
                AnalyticsHelper.trackClick(App.getAppContext(), "image_finish__" + mImageName);

                // Progress is written on the database thread. Any exception there is swallowed, so
                // the finish flow continues.
                App.postToDbThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mColorPaintView.updateProgressInfo();
                        } catch (Exception e) {

                        }
                    }
                });
                // Hides the painting controls and clears isShowBannerAd, so onDestroy skips
                // destroyBannerAd.
                hideOptViews();
                isShowBannerAd = false;
            } else {
                // Otherwise the controls stay visible, and the next unfinished color is selected
                // and scrolled into view.
                showOptViews();
                mAdapter.setSelected(nextPos);
                smoothToPosition(mRecyclerView, nextPos);
            }
        });

        loadData();
        // Retry runs the whole load again with the current mImagePath, which the
        // ImageLoadFailedEvent handler resets to the original extra.
        mLoadRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    private static Bitmap getBitmap(Context context, Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.RGB_565);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Finds an unfinished color by scanning from current to the end, then from 0 up to current,
     * exclusive. Example with four colors where only 1 is unfinished and current is 2: the first
     * pass checks 2 and 3 and finds nothing, and the second checks 0 and 1 and returns 1. A null
     * or empty list returns -1.
     */
    private int getNextFillPosition(List<ColorInfo> colorList, int current) {
        if (colorList == null) {
            return -1;
        }
        int size = colorList.size();
        if (size <= 0) {
            return -1;
        }
        int result = getFillPosition(colorList, current, size);
        if (result == -1) {
            return getFillPosition(colorList, 0, current);
        }
        return result;
    }

    /**
     * Returns the first index in [start, end) whose ColorInfo has a finishedCount different from
     * its totalCount, skipping null entries. Out-of-range or reversed bounds return -1 instead of
     * throwing; start 5 on a list of 5 is one such case.
     */
    private int getFillPosition(List<ColorInfo> colorList, int start, int end) {
        if (colorList == null || start < 0 || end < 0 || start > end || start >= colorList.size() || end > colorList.size()) {
            return -1;
        }
        for (int i = start; i < end; i++) {
            ColorInfo colorInfo = colorList.get(i);
            if (colorInfo != null && (colorInfo.totalCount != colorInfo.finishedCount)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Looks up every view and sets its first visibility. The painting controls stay hidden until a
     * successful load calls showOptViews. updateTipsCount runs only after mColorPaintView is
     * found, because it reads the paint view's progress.
     */
    private void initView() {
        mFlyView = findViewById(R.id.fly_view);
        mFlyView.setVisibility(View.GONE);
        mRecyclerView = findViewById(R.id.recycler_view);
        mIvBack = findViewById(R.id.iv_back);

        mColorPaintView = findViewById(R.id.color_paint);
        mBtnReset = findViewById(R.id.btn_reset);
        mBtnTip = findViewById(R.id.btn_tip);
        mBtnColorAll = findViewById(R.id.btn_color_all);
        mLayoutMenu = findViewById(R.id.layout_menu);
        mBtnAutoColor = findViewById(R.id.btn_auto_color);
        mBtnAutoColor2 = findViewById(R.id.btn_auto_color2);
        mBtnGreenPoint = findViewById(R.id.btn_green_point);

        mCurrentText = findViewById(R.id.current_text);

        m11BackView = findViewById(R.id.back_11_view);
        mTipsView = findViewById(R.id.tips_view);
        mBucketView = findViewById(R.id.bucket_view);
        mVipView = findViewById(R.id.vip_view);
        mVipFreeView = findViewById(R.id.vip_free_view);
        mTipsAnimView = findViewById(R.id.tips_add_anim_view);
        mTipsCountView = findViewById(R.id.tips_count);
        mProgressView = findViewById(R.id.progress);
        mPercentView = findViewById(R.id.percent);

        mLoadingLayout = findViewById(R.id.loading_layout);
        mLoadingProgressBar = findViewById(R.id.progressbar_loading);
        mLoadFailedLayout = findViewById(R.id.layout_load_failed);
        mLoadFailedNetWorkLayout = findViewById(R.id.layout_network_error);
        mLoadRetryBtn = findViewById(R.id.btn_retry);

        mCountDownLayout = findViewById(R.id.count_down_layout);
        mCountDownView = findViewById(R.id.countdown_view);

        updateTipsCount();

        mCompleteLayout = findViewById(R.id.complete_layout);

        // The VIP views use INVISIBLE rather than GONE, so they keep their space. Subscribers see
        // neither view; other users see the free-VIP view until FreeVipManager reports the free
        // VIP as granted.
        mVipView.setVisibility(App.getInstance().isSubscribed() ? View.INVISIBLE : View.VISIBLE);
        if (App.getInstance().isSubscribed()) {
            mVipFreeView.setVisibility(View.INVISIBLE);
        } else {
            mVipFreeView.setVisibility(FreeVipManager.isFreeVipGranted() ? View.INVISIBLE : View.VISIBLE);
        }


        mBucketView.setVisibility(View.INVISIBLE);
        mTipsView.setVisibility(View.INVISIBLE);
        mTipsCountView.setVisibility(View.INVISIBLE);
        mProgressView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
        m11BackView.setVisibility(View.GONE);


        mColorPaintView.setOnImageCommandsListener(this);
        // The paint view is registered as its own image callback listener.
        mColorPaintView.setOnImageCallbackListener(mColorPaintView);
        // Each filled region updates the adapter's per-color counts and then the progress bar and
        // label. A null region is ignored.
        mColorPaintView.setRegionFillListener(region -> {
            if (region == null) {
                return;
            }
            mAdapter.updateFillProcess(region);
            updateProgress();

        });
        mIvBack.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);
        mBtnColorAll.setOnClickListener(this);
        mBtnTip.setOnClickListener(this);
        mBtnAutoColor.setOnClickListener(this);
        mBtnAutoColor2.setOnClickListener(this);
        mBtnGreenPoint.setOnClickListener(this);
        m11BackView.setOnClickListener(this);
        mTipsView.setOnClickListener(this);
        mBucketView.setOnClickListener(this);
        mVipView.setOnClickListener(this);
        mVipFreeView.setOnClickListener(this);
        mCountDownLayout.setOnClickListener(this);
        updateDebugViews();

        // Horizontal list; smoothToPosition scrolls it by a child's left offset.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The six extra buttons appear only when LogUtil.debug is set; otherwise they take no space.
     */
    private void updateDebugViews() {
        if (LogUtil.debug) {
            mBtnReset.setVisibility(View.VISIBLE);
            mBtnTip.setVisibility(View.VISIBLE);
            mBtnColorAll.setVisibility(View.VISIBLE);
            mBtnAutoColor.setVisibility(View.VISIBLE);
            mBtnAutoColor2.setVisibility(View.VISIBLE);
            mBtnGreenPoint.setVisibility(View.VISIBLE);
        } else {
            mBtnReset.setVisibility(View.GONE);
            mBtnTip.setVisibility(View.GONE);
            mBtnColorAll.setVisibility(View.GONE);
            mBtnAutoColor.setVisibility(View.GONE);
            mBtnAutoColor2.setVisibility(View.GONE);
            mBtnGreenPoint.setVisibility(View.GONE);
        }
    }

    public void goneSystemUi() {
    }

    /**
     * Positions before the first or after the last attached child use smoothScrollToPosition; an
     * attached one is scrolled by its child's left offset. Negative positions, such as -1 from
     * getNextFillPosition, are ignored.
     */
    private void smoothToPosition(RecyclerView recyclerView, int pos) {
        if (pos < 0) {
            return;
        }
        int firstItemPos = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItemPos = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        if (pos < firstItemPos) {
            recyclerView.smoothScrollToPosition(pos);
        } else if (pos <= lastItemPos) {
            // Index of the target among the attached children. Scrolling by that child's left edge
            // brings it to the start of the list: with the first attached position at 3 and pos 5,
            // the target is child 2.
            int i = pos - firstItemPos;
            if (i >= 0 && i < recyclerView.getChildCount()) {
                int left = recyclerView.getChildAt(i).getLeft();
                recyclerView.smoothScrollBy(left, 0);
            }
        } else {
            recyclerView.smoothScrollToPosition(pos);
        }
    }

    /**
     * Fades the completion layout in over 500 ms, then spins its star 180 degrees over 3000 ms, so
     * the end handler fires after about 3.5 s. The layout is made visible when the set starts.
     */
    public void showFinishAnim() {
        ImageView imageView = mCompleteLayout.findViewById(R.id.star_view);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mCompleteLayout, "alpha", 0.0f, 1.0f);
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(imageView, "rotation", 0.0f, 180.0f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setDuration(500L);
        rotateAnim.setDuration(3000);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCompleteLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end, non-subscribers get one of three ad paths, checked in this order: a
                // due full-screen ad, the rewarded-interstitial prompt if one is loaded, or the
                // interval full ad. isShowRewardFullAd records which path ran, for ResultPageTask.
                isShowFinishAnimator = true;
                if (!App.getInstance().isSubscribed()) {

                    if (FullAdManager.getInstance().showFullAdIfDue()) {
                        FullAdManager.getInstance().showFullAdOnResume(ColorPaintActivity.this);
                        isShowRewardFullAd = false;
                    } else if (RewardedInterstitialManager.getInstance(ColorPaintActivity.this).isAdLoaded()) {
                        // Clears the page index so that reward events from the interstitial do not
                        // trigger the unlock, tips or bucket follow-ups.
                        App.getInstance().currentPageIndex = -1;
                        showFullRewardedDialog();
                        isShowRewardFullAd = true;
                    } else {
                        showFinishFullAd();
                        isShowRewardFullAd = false;
                    }
                }
                // The free-VIP status is checked and the result page is requested, whichever ad
                // path was taken.
                FreeVipManager.checkFreeVipStatus();
                showFinishDialog();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.playSequentially(alphaAnim, rotateAnim);
        animatorSet.start();
    }

    /**
     * Starts ResultPageTask unless an app-open ad is on screen or a task is already running. In
     * both of those cases it only hides the completion layout, and no result page appears for that
     * call.
     */
    private void showFinishDialog() {
        if (AppOpenAdController.getInstance().adShowed) {
            mCompleteLayout.setVisibility(View.GONE);
            return;
        }
        if (mFinishDialogTask != null && mFinishDialogTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCompleteLayout.setVisibility(View.GONE);
            return;
        }
        mFinishDialogTask = new ResultPageTask();
        mFinishDialogTask.execute();
    }


    /**
     * Picks where the picture comes from. A cached picture goes straight to loadSvgFile. Otherwise
     * a file named after the picture in PathUtils.getSvgLocalDir is used first; for example, name
     * "a1" with an a1.svg present loads that file whatever the path says.
     */
    private void loadData() {
        // Shows the spinner and hides both failure layouts before any branch runs.
        showNetWorkLoading();

        LogUtil.i("wuhao", " loadData imagePath==>>" + mImagePath);
        if (mIsFromCache) {
            // An exception from loadSvgFile shows the generic failure layout instead of leaving
            // the spinner on screen.
            try {
                loadSvgFile();
            } catch (Exception e) {
                mLoadFailedLayout.setVisibility(View.VISIBLE);
                mLoadFailedNetWorkLayout.setVisibility(View.GONE);
                mLoadingProgressBar.setVisibility(View.GONE);
            }
        } else {
            boolean isSDExist = false;
            File imagePath = null;
            if (!TextUtils.isEmpty(mImageName)) {
                imagePath = new File(PathUtils.getSvgLocalDir() + "/" + mImageName + ".svg");
                isSDExist = imagePath.exists();
            }
            // With no local file, an empty path or one without "http" shows the failure layout.
            // Only an http path reaches the download, which fetches a .zip when the name starts
            // with "tct" and a .svg otherwise, into the local svg directory.
            if (isSDExist || TextUtils.isEmpty(mImagePath) || !mImagePath.contains("http")) {
                if (isSDExist && imagePath != null) {
                    // mImagePath is repointed at the local file, so a later retry and the result
                    // info use it.
                    mImagePath = imagePath.getAbsolutePath();
                    loadSvgFile();
                } else {
                    mLoadFailedLayout.setVisibility(View.VISIBLE);
                    mLoadFailedNetWorkLayout.setVisibility(View.GONE);
                    mLoadingProgressBar.setVisibility(View.GONE);
                }

            } else {
                // Both requests are tagged with this activity and bypass the cache. onDestroy
                // passes the same activity to OkGo.getInstance().cancelTag.
                if (!mImageName.startsWith("tct")) {
                    ((GetRequest) ((GetRequest) OkGo.get(mImagePath).tag(this)).cacheMode(CacheMode.NO_CACHE)).execute(new SvgDownloadCallback(PathUtils.getSvgLocalDir(), mImageName + ".svg"));
                } else {
                    ((GetRequest) ((GetRequest) OkGo.get(mImagePath).tag(this)).cacheMode(CacheMode.NO_CACHE)).execute(new ZipDownloadCallback(PathUtils.getSvgLocalDir(), mImageName + ".zip"));
                }
            }
        }
    }

    private void share() {
        Uri uri = mColorPaintView.doShare();
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "Share to ..."));
        }
    }

    /**
     * Flies the tip icon to the tips badge after tips are earned: a 200 ms fade-in, then 1000 ms
     * of movement and shrinking to 0.625 together, about 1.2 s in all. It is skipped when the
     * picture is complete or the animation is already running.
     */
    private void showAddRewardAdAnim() {
        if (mColorPaintView != null && mColorPaintView.getProgress() == 100) {
            return;
        }
        if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
            return;
        }
        mTipsAnimView.setPivotX(0.5f);
        mTipsAnimView.setPivotY(0.5f);

        mTipsAnimSet = new AnimatorSet();

        PropertyValuesHolder scaleXPvh = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.625f);
        PropertyValuesHolder scaleYPvh = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.625f);

        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(mTipsAnimView, scaleXPvh, scaleYPvh);
        scaleAnim.setInterpolator(new DecelerateInterpolator());
        scaleAnim.setDuration(1000);

        if (tipsViewLocation == null) {
            tipsViewLocation = new int[2];
            mTipsView.getLocationInWindow(tipsViewLocation);
        }
        if (tipsAnimViewLocation == null) {
            tipsAnimViewLocation = new int[2];
            mTipsAnimView.getLocationInWindow(tipsAnimViewLocation);
        }

        // The end translation is the window offset from the animation view to the tips view. For
        // example, tips view at x 900 and animation view at x 500 make translationX run from 0 to
        // 400.
        PropertyValuesHolder transAnimX = PropertyValuesHolder.ofFloat("translationX", 0, tipsViewLocation[0] - tipsAnimViewLocation[0]);
        PropertyValuesHolder transAnimY = PropertyValuesHolder.ofFloat("translationY", 0, tipsViewLocation[1] - tipsAnimViewLocation[1]);
        ObjectAnimator transAnim = ObjectAnimator.ofPropertyValuesHolder(mTipsAnimView, transAnimX, transAnimY);
        transAnim.setInterpolator(new DecelerateInterpolator());
        transAnim.setDuration(1000);

        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofPropertyValuesHolder(mTipsAnimView, alphaHolder);
        alphaAnim.setDuration(200);

        mTipsAnimSet.play(alphaAnim).before(transAnim);
        mTipsAnimSet.playTogether(transAnim, scaleAnim);

        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Transforms are reset at the start so a previous run cannot leave the view shrunk
                // or moved. The badge is hidden while the icon flies.
                mTipsAnimView.setTranslationX(0);
                mTipsAnimView.setTranslationY(0);
                mTipsAnimView.setScaleX(1);
                mTipsAnimView.setScaleY(1);

                mTipsAnimView.setVisibility(View.VISIBLE);
                mTipsCountView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the badge returns with the new count and the icon is reset for the
                // next run. A cancel shows the badge too but leaves the transforms for the next
                // start to reset.
                mTipsAnimView.setVisibility(View.INVISIBLE);
                mTipsCountView.setVisibility(View.VISIBLE);
                updateTipsCount();

                mTipsAnimView.setTranslationX(0);
                mTipsAnimView.setTranslationY(0);
                mTipsAnimView.setScaleX(1);
                mTipsAnimView.setScaleY(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mTipsAnimView.setVisibility(View.INVISIBLE);
                mTipsCountView.setVisibility(View.VISIBLE);
                updateTipsCount();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        mTipsAnimSet.addListener(listener);
        mTipsAnimSet.start();
    }

    /**
     * Bucket fill after a reward. The paint view's finish animation runs first; then a fly view
     * starts 22 dp right of and 19 dp below the bucket's window position and travels to the
     * regions; only then does colorRegionLists run. Nothing happens while a tip animation runs,
     * and an exception clears mCanColorList.
     */
    private void handleFly() {
        try {
            if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
                return;
            }
            if (mColorPaintView != null && mColorPaintView.isShowTipsAnimRunning()) {
                return;
            }
            int[] location = new int[2];
            // The bucket position is read now, before the paint view's animation starts, and the
            // runnable captures it.
            mBucketView.getLocationInWindow(location);
            mColorPaintView.showFinishAnim(new Runnable() {
                @Override
                public void run() {
                    // fly from the bucket to the regions, then color them
                    mFlyView.setVisibility(View.VISIBLE);
                    mColorPaintView.showFlyToRegionAnim(mFlyView, new Runnable() {
                        @Override
                        public void run() {
                            colorRegionLists();
                        }
                    }, mCurrentColor, location[0] + ImageLoader.dpToPx(App.getAppContext(), 22.0f), location[1] + ImageLoader.dpToPx(App.getAppContext(), 19.0f));
                }
            });
        } catch (Exception e) {
            mCanColorList = false;
        }
    }

    /**
     * Bucket action. It shows a rewarded ad, at most once per minute by RWD_AD_BUCKET_INTERVAL,
     * else an app-open ad, else a not-ready toast. Page index 5 routes the later reward events
     * here: RewardAdRewardedEvent sets mCanColorList, and RewardAdClosedEvent then calls handleFly.
     */
    private void handleFlyAds() {
        if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
            return;
        }
        if (mColorPaintView != null && mColorPaintView.isShowTipsAnimRunning()) {
            return;
        }

        // True if either a rewarded ad or an app-open ad can be shown.
        boolean showTips = AdmobRewardManager.getInstance(App.getAppContext()).isReady() || AppOpenAdController.getInstance().isAppOpenAdReady(this);

        // When neither is ready, an app-open load starts if AdTimeChecker reports
        // mColorPaintRwdLoadMinute minutes elapsed for the COLOR_PAINT_RWD_LOAD key.
        if (!showTips && AdTimeChecker.isMinutesElapsed(mColorPaintRwdLoadMinute, "COLOR_PAINT_RWD_LOAD")) {
            AppOpenAdController.getInstance().loadAppOpenAd(this);
        }

        if (!AppOpenAdController.getInstance().adShowed) {
            // The interval check comes first and showAd comes last, so showAd is called only when
            // the interval, readiness and shouldShowRewardAd checks all pass. Both time keys are
            // stamped only after showAd returns true.
            if (AdTimeChecker.isMinutesElapsedNoSave(1, "RWD_AD_BUCKET_INTERVAL") && AdmobRewardManager.getInstance(App.getAppContext()).isReady() && App.getInstance().shouldShowRewardAd() && AdmobRewardManager.getInstance(App.getAppContext()).showAd(this)) {
                mCanColorList = false;
                App.getInstance().currentPageIndex = 5;
                AnalyticsHelper.trackClick(App.getAppContext(), "reward_fill_color_list");
                AdTimeChecker.recordTime("FULL_AD_INTERVAL");
                AdTimeChecker.recordTime("RWD_AD_BUCKET_INTERVAL");
            } else if (AppOpenAdController.getInstance().isAppOpenAdReady(this) && AppOpenAdController.getInstance().showAppOpenAdAlternating(this)) {
                mCanColorList = false;
                App.getInstance().currentPageIndex = 5;
                AnalyticsHelper.trackClick(App.getAppContext(), "reward_fill_color_list");
            } else {
                ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.ad_not_ready), 100);
            }
        }
    }

    /**
     * Tips button. With no tips left it shows a reward ad under page index 3, which RewardAdRewardedEvent later
     * turns into 2 tips, or a not-ready toast. Otherwise it spends one tip on the next region of
     * the selected color and restarts the 2-minute add-tips timer.
     */
    private void showTips() {

        // Computed before the guards, so the readiness used below is the state at the time of the
        // tap.
        boolean showTips = AdmobRewardManager.getInstance(App.getAppContext()).isReady() || AppOpenAdController.getInstance().isAppOpenAdReady(this);

        if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
            return;
        }

        long time = System.currentTimeMillis();
        // A 500 ms debounce on top of onClick's 3 s gap. Calls at 1000 and 1300 ms differ by 300,
        // so the second one returns.
        if ((time - mShowTipsClickDuration) < 500) {
            return;
        }

        mShowTipsClickDuration = time;

        // The locations are captured here too, so a later tip animation has them even if this is
        // the first use.
        if (tipsViewLocation == null) {
            tipsViewLocation = new int[2];
            mTipsView.getLocationInWindow(tipsViewLocation);
        }
        if (tipsAnimViewLocation == null) {
            tipsAnimViewLocation = new int[2];
            mTipsAnimView.getLocationInWindow(tipsAnimViewLocation);
        }
        LogUtil.i("wuhao", " showTips==" + showTips + " count==" + PageManager.getInstance().getTipsCount());

        // No tips and no ad ready: an app-open load may start, and the user is told that the ad is
        // not ready.
        if (PageManager.getInstance().getTipsCount() == 0 && !showTips) {

            if (AdTimeChecker.isMinutesElapsed(mColorPaintRwdLoadMinute, "COLOR_PAINT_RWD_LOAD")) {
                AppOpenAdController.getInstance().loadAppOpenAd(this);
            }

            ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.ad_not_ready), 100);
        } else if (PageManager.getInstance().getTipsCount() == 0 && showTips) {
            if (!AppOpenAdController.getInstance().adShowed) {
                // alternates which ad source is tried first on each use
                int RWD_AD_INTERVAL_CNT = App.getInstance().getInt("RWD_AD_INTERVAL_CNT", 0);
                // A value of 1 tries the app-open ad first; any other value tries the rewarded ad
                // first. If both fail, the badge is refreshed and the not-ready toast shows.
                if (RWD_AD_INTERVAL_CNT == 1) {
                    if (AppOpenAdController.getInstance().isAppOpenAdReady(this) && AppOpenAdController.getInstance().showAppOpenAdAlternating(this)) {
                        App.getInstance().currentPageIndex = 3;
                        mIsGetTips = false;
                    } else if (AdmobRewardManager.getInstance(App.getAppContext()).isReady() && App.getInstance().shouldShowRewardAd() && AdmobRewardManager.getInstance(App.getAppContext()).showAd(this)) {
                        App.getInstance().currentPageIndex = 3;
                        mIsGetTips = false;
                    } else {
                        updateTipsCount();
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.ad_not_ready), 100);
                    }

                } else {
                    if (AdmobRewardManager.getInstance(App.getAppContext()).isReady() && App.getInstance().shouldShowRewardAd() && AdmobRewardManager.getInstance(App.getAppContext()).showAd(this)) {
                        App.getInstance().currentPageIndex = 3;
                        mIsGetTips = false;
                    } else if (AppOpenAdController.getInstance().isAppOpenAdReady(this) && AppOpenAdController.getInstance().showAppOpenAdAlternating(this)) {
                        App.getInstance().currentPageIndex = 3;
                        mIsGetTips = false;
                    } else {
                        updateTipsCount();
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.ad_not_ready), 100);
                    }
                }

                // Toggles between 0 and 1 after every attempt, whether or not an ad was shown: 0
                // becomes 1 and 1 becomes 0.
                App.getInstance().putInt("RWD_AD_INTERVAL_CNT", (RWD_AD_INTERVAL_CNT + 1) % 2);
            }
        } else {
            // With tips left, the next region of the selected color is shown and one tip is spent,
            // whether or not an ad is ready.
            int currentPos = mAdapter.getSelectedPosition();
            mColorPaintView.showNextFillRegion(currentPos);
            PageManager.getInstance().consumeTips(1);
            updateTipsCount();
            AnalyticsHelper.trackClick(App.getAppContext(), "use_tips");
            // removeCallbacksAndMessages(null) clears everything queued on this handler, so only
            // the freshly posted AddTipsRunnable remains.
            mAddTipsHandler.removeCallbacksAndMessages(null);
            mAddTipsHandler.postDelayed(mAddTipsRunnable, CHECK_ADD_TIPS_AD_TIME);
        }
    }

    /**
     * Refreshes the tip badge. Nothing changes once the picture is complete; below 100% the badge
     * is made visible. A count of 0 shows an empty badge on the plain star; any other count shows
     * its number on the tip star, so 3 shows "3".
     */
    private void updateTipsCount() {
        if (mColorPaintView != null && mColorPaintView.getProgress() == 100) {
            return;
        }
        if (mColorPaintView != null && mColorPaintView.getProgress() < 100) {
            mTipsCountView.setVisibility(View.VISIBLE);
        }
        int count = PageManager.getInstance().getTipsCount();
        if (count == 0) {
            mTipsCountView.setText("");
            mTipsCountView.setBackground(App.getAppContext().getResources().getDrawable(R.drawable.ic_solidstar));
        } else {
            mTipsCountView.setText("" + count);
            mTipsCountView.setBackground(App.getAppContext().getResources().getDrawable(R.drawable.ic_solid_tip_star));
        }
    }

    /**
     * Copies the paint view's progress to the bar and the label; a progress of 42 gives "42%".
     */
    private void updateProgress() {
        int progress = mColorPaintView.getProgress();
        mProgressView.setProgress(progress);
        mPercentView.setText(progress + "%");
    }

    /**
     * Adds 50 tips and shows the notice popup over the paint view; any Throwable is printed and
     * ignored. The free-VIP claim button calls it.
     */
    private void showSuccessDialog() {
        try {
            PageManager.getInstance().addTipsCount(50);
            TapDismissNoticePopup noticePopup = new TapDismissNoticePopup(this, mColorPaintView);
            noticePopup.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Back button and back icon: tries a full-screen ad and finishes without asking.
     */
    private void showExitAlertDialog() {
        try {
            showFullAd();
            finish();
        } catch (Exception e) {
            // Ignoring exception
        }
    }

    private void showExitDialog() {
        try {
            if (mFirstComplete) {
                showFullAd();
                finish();
            } else {
                if (AppOpenAdController.getInstance().adShowed) {
                    return;
                }
                if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
                    return;
                }
                if (mColorPaintView != null && mColorPaintView.isShowTipsAnimRunning()) {
                    return;
                }

                if (mExitDialog != null && mExitDialog.isShowing()) {
                    mExitDialog.dismiss();
                }
                if (App.getInstance().isImageRated(mImageName)) {
                    mExitDialog = new MaterialDialog.Builder(this)
                            .title(R.string.exit_title)
                            .positiveText(R.string.exit_confirm)
                            .negativeText(R.string.exit_cancel)
                            .autoDismiss(false)
                            .cancelable(true)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    mExitDialog.dismiss();
                                }

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    showFullAd();
                                    finish();
                                }
                            })
                            .build();
                } else {
                    mExitDialog = new MaterialDialog.Builder(this)
                            .title(R.string.exit_title)
                            .items(R.array.rate_items)
                            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    if (which != -1) {
                                        Resources res = App.getAppContext().getResources();
                                        String rateItems = res.getString(R.string.rate_item_default);
                                        if (which == 0) {
                                            rateItems = res.getString(R.string.rate_item_first);
                                        } else if (which == 1) {
                                            rateItems = res.getString(R.string.rate_item_second);
                                        }

                                        String rateEvent = "rate_" + mImageName + "_" + rateItems;
                                        App.getInstance().setImageRated(mImageName);
                                        AnalyticsHelper.trackClick(App.getAppContext(), rateEvent);
                                        LogUtil.i("wuhao", " onSelection which=" + which + " text==" + text + " mImageName=" + mImageName + "  tmp==" + rateEvent);

                                    }
                                    return false;
                                }
                            })
                            .positiveText(R.string.exit_confirm)
                            .negativeText(R.string.exit_cancel)
                            .autoDismiss(false)
                            .cancelable(true)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    mExitDialog.dismiss();
                                }

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    showFullAd();
                                    finish();
                                }
                            })
                            .build();
                }

                showDialog(mExitDialog);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Shows the dialog only while the activity still has a window, then applies
     * ImageLoader.setupWindow to the activity's window, not to the dialog's.
     */
    private void showDialog(Dialog dialog) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        dialog.show();
        ImageLoader.setupWindow(window);
    }

    @Override
    public void onBackPressed() {
        showExitAlertDialog();
    }

    /**
     * No tap is handled while an app-open ad is shown or a tip animation runs. Tips and bucket
     * taps share mLastClickTime and TIME_INTERVAL: a tips tap at 0 ms blocks a bucket tap at 2000
     * ms, since 2000 is not above 3000.
     */
    @Override
    public void onClick(View view) {
        if (AppOpenAdController.getInstance().adShowed) {
            return;
        }
        if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
            return;
        }
        if (mColorPaintView != null && mColorPaintView.isShowTipsAnimRunning()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
                showExitAlertDialog();
                break;
            // Refreshes the PhotoView attacher and shows the menu layout, provided the paint view
            // has an attacher.
            case R.id.back_11_view:
                if (mColorPaintView != null && mColorPaintView.getPhotoViewAttacher() != null) {
                    mColorPaintView.getPhotoViewAttacher().update();
                    mLayoutMenu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tips_view:
                nowTime = System.currentTimeMillis();
                if (nowTime - mLastClickTime > TIME_INTERVAL) {
                    showTips();
                    mLastClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.bucket_view:
                nowTime = System.currentTimeMillis();
                if (nowTime - mLastClickTime > TIME_INTERVAL) {
                    handleFlyAds();
                    mLastClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.vip_view:
                handleVip();
                break;
            case R.id.vip_free_view:
                handleVipFree();
                break;
            // The cases from here through btn_green_point serve the extra buttons that
            // updateDebugViews controls.
            case R.id.btn_reset:
                // Reset restores the controls, clears the paint and mFirstComplete, updates every
                // adapter item with true and refreshes the progress.
                showOptViews();
                mColorPaintView.reset();
                mFirstComplete = false;
                mAdapter.updateAllDataStatus(true);
                updateProgress();
                break;
            case R.id.btn_color_all:
                new SvgConvertTask().execute();
                break;
            case R.id.btn_tip:
                // Shows the next region of the selected color and prints its id, color, number and
                // bounds divided by mSharp.scale. A null region throws inside the try, and the
                // text is cleared.
                int position = mAdapter.getSelectedPosition();
                mColorPaintView.showNextFillRegion(position);
                RegionInfo info = mColorPaintView.getNextFillRegion(position);
                try {
                    mCurrentText.setText("regionId==" + info.regionId + "  color==" + info.color + "  num==" + info.number + " left==" + (info.rectF == null ? "" : info.rectF.left / mColorPaintView.mSharp.scale)
                            + " right==" + (info.rectF == null ? "" : info.rectF.right / mColorPaintView.mSharp.scale) + "  width==" + (info.rectF == null ? "" : info.rectF.width() / mColorPaintView.mSharp.scale));
                } catch (Exception e) {
                    mCurrentText.setText("");
                }
                break;
            case R.id.btn_auto_color:
                int selectedPosition = mAdapter.getSelectedPosition();
                mColorPaintView.autoFill(selectedPosition);
                break;
            case R.id.btn_auto_color2:
                // Fills everything at once and then runs the same completion sequence as a
                // finished picture, without the progress save on the database thread.
                mColorPaintView.colorAll();
                mAdapter.updateAllDataStatus(false);
                updateProgress();
                hideOptViews();
                mColorPaintView.showFinishAnim(new Runnable() {
                    @Override
                    public void run() {
                        showFinishAnim();
                    }
                });

                break;
            case R.id.btn_green_point:
                // Toggles the shared App.isLoading flag and redraws the paint view.
                boolean loading = App.getInstance().isLoading;
                App.getInstance().isLoading = !loading;
                mColorPaintView.invalidate();
                break;
            // Tapping the countdown hides it and tries the app-open tips ad.
            case R.id.count_down_layout:
                hideCountDown();
                addTipsFromTopAnim();
                break;
            default:
                break;
        }
    }

    /**
     * Countdown tap handler. It logs a click, returns when the tip count is at or above
     * CHECK_ADD_TIPS_AD_NUM, and otherwise shows an app-open ad under page index 3 so that the
     * reward events add tips.
     */
    private void addTipsFromTopAnim() {
        boolean showTips = AppOpenAdController.getInstance().isAppOpenAdReady(this);

        AnalyticsHelper.trackClick(App.getAppContext(), "reward_tips_play");
        LogUtil.i("wuhao", " showTips==" + showTips + " count==" + PageManager.getInstance().getTipsCount());
        if (PageManager.getInstance().getTipsCount() >= CHECK_ADD_TIPS_AD_NUM) {
            return;
        }
        if (tipsViewLocation == null) {
            tipsViewLocation = new int[2];
            mTipsView.getLocationInWindow(tipsViewLocation);
        }
        if (tipsAnimViewLocation == null) {
            tipsAnimViewLocation = new int[2];
            mTipsAnimView.getLocationInWindow(tipsAnimViewLocation);
        }

        if (showTips) {
            if (!AppOpenAdController.getInstance().adShowed) {
                if (AppOpenAdController.getInstance().isAppOpenAdReady(this) && AppOpenAdController.getInstance().showAppOpenAdAlternating(this)) {
                    App.getInstance().currentPageIndex = 3;
                    mIsGetTips = false;
                } else {
                    updateTipsCount();
                }
            }
        }
    }

    /**
     * The paint view calls this through ImageCommandsListener to learn which color to fill with.
     */
    @Override
    public String getCurrentColor() {
        return mCurrentColor;
    }

    /**
     * Debug task. It shows the blocking loading dialog, runs createSvgWithIds on a worker thread
     * and dismisses the dialog when done. An IOException is printed and the dialog still closes.
     */
    public class SvgConvertTask extends AsyncTask<Void, Void, Void> {

        /**
         * The lint suppression covers calling the paint view from doInBackground.
         */
        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                mColorPaintView.createSvgWithIds();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissLoadingDialog();
            LogUtil.i("wuhao", "svg convert end!!!! ");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
            LogUtil.i("wuhao", "svg convert start!!!! ");
        }
    }

    /**
     * Builds the non-cancelable dialog once and reuses it on later calls.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new AppCompatDialog(this);
            mLoadingDialog.setContentView(R.layout.item_loading_dialog);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Tears down in this order: banner, result popup and ad-loading dialog, pending OkGo downloads
     * tagged with this activity, the paint view, both timers, and the EventBus registration.
     */
    @Override
    protected void onDestroy() {
        // Skipped once the last color has been filled in this session, because that clears
        // isShowBannerAd.
        if (isShowBannerAd) {
            destroyBannerAd();
        }
        // Releases the shared banner for non-subscribers when its status is 3, the same check that
        // onPause and onResume use.
        if (!App.getInstance().isSubscribed() && BannerAdManager.getInstance().getStatus() == 3) {
            BannerAdManager.getInstance().release();
        }
        super.onDestroy();
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }
        if (mLoadingAdDialog != null && mLoadingAdDialog.isShowing()) {
            mLoadingAdDialog.dismiss();
        }

        OkGo.getInstance().cancelTag(this);
        mColorPaintView.cleanup();
        // The stop flags keep a runnable that is already running from posting itself again;
        // removeCallbacksAndMessages drops the ones already queued.
        mHandlerStop = true;
        mHandlerAddTipsStop = true;
        // Clears the shared app-open flag that the click guards in this activity read.
        AppOpenAdController.getInstance().adShowed = false;
        mCheckTipsHandler.removeCallbacksAndMessages(null);
        mAddTipsHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hides the painting controls once the picture is complete. Bucket, tips and badge become
     * INVISIBLE and keep their space; the rest become GONE.
     */
    private void hideOptViews() {
        mProgressView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mBucketView.setVisibility(View.INVISIBLE);
        mTipsView.setVisibility(View.INVISIBLE);
        mTipsCountView.setVisibility(View.INVISIBLE);
        m11BackView.setVisibility(View.GONE);
        mPercentView.setVisibility(View.GONE);
    }

    /**
     * Makes each control visible, changing only those that are not visible yet.
     */
    private void showOptViews() {
        if (m11BackView.getVisibility() != View.VISIBLE) {
            m11BackView.setVisibility(View.VISIBLE);
        }
        if (mProgressView.getVisibility() != View.VISIBLE) {
            mProgressView.setVisibility(View.VISIBLE);
        }
        if (mBucketView.getVisibility() != View.VISIBLE) {
            mBucketView.setVisibility(View.VISIBLE);
        }
        if (mTipsView.getVisibility() != View.VISIBLE) {
            mTipsView.setVisibility(View.VISIBLE);
        }
        if (mTipsCountView.getVisibility() != View.VISIBLE) {
            mTipsCountView.setVisibility(View.VISIBLE);
        }
        if (mPercentView.getVisibility() != View.VISIBLE) {
            mPercentView.setVisibility(View.VISIBLE);
        }
        if (mRecyclerView.getVisibility() != View.VISIBLE) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pauses the shared banner for non-subscribers when its status is 3; onResume resumes it under
     * the same check.
     */
    @Override
    protected void onPause() {
        if (!App.getInstance().isSubscribed() && BannerAdManager.getInstance().getStatus() == 3) {
            BannerAdManager.getInstance().pause();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Forwards resume to a showing result popup, hides the banner if BannerAdManager reports it
     * visible, resumes it as in onPause, and refreshes the tip badge, for example after a reward
     * ad.
     */
    @Override
    protected void onResume() {
        super.onResume();
        goneSystemUi();
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.onResume();
        }

        // Any Throwable from the banner visibility calls is printed and ignored.
        try {
            if (BannerAdManager.getInstance().isVisible()) {
                BannerAdManager.getInstance().setVisible(false);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!App.getInstance().isSubscribed() && BannerAdManager.getInstance().getStatus() == 3) {
            BannerAdManager.getInstance().resume();
        }

        updateTipsCount();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.onStop();
        }
    }

    /**
     * Non-subscribers only: when FullAdManager.showNextFullAd returns true, the pending full ad is
     * shown. Any Throwable is printed.
     */
    public void showFullAd() {
        try {
            if (App.getInstance().isSubscribed()) {
                return;
            }
            if (FullAdManager.getInstance().showNextFullAd(this)) {
                FullAdManager.getInstance().showPendingFullAd(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showFullAd, it does not check the subscription itself; its caller in this activity is
     * inside the completion handler's non-subscriber branch. The result is kept in mShowFullAd for
     * showReviewDialog.
     */
    public void showFinishFullAd() {
        try {
            mShowFullAd = FullAdManager.getInstance().showFullAdOnInterval(this);
            if (mShowFullAd) {
                FullAdManager.getInstance().showPendingFullAd(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * For non-subscribers, finds the banner container once and attaches the shared banner while
     * isShowBannerAd is true.
     */
    public void initBannerAd() {
        if (!App.getInstance().isSubscribed()) {
            if (bannerView == null) {
                bannerView = findViewById(R.id.banner_view);
            }
            if (isShowBannerAd) {
                bannerView.setVisibility(View.VISIBLE);
                BannerAdManager.getInstance().attachBannerSafely(bannerView);
            }
        }
    }

    /**
     * Destroys the shared banner for non-subscribers; onDestroy calls it only while isShowBannerAd
     * is true.
     */
    public void destroyBannerAd() {
        if (!App.getInstance().isSubscribed()) {
            BannerAdManager.getInstance().destroy();
        }
    }

    /**
     * Stores a marker string that onCreate only logs when the activity is re-created.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("wuhao", "ondestory onSaveInstanceState save data");
        super.onSaveInstanceState(outState);
        LogUtil.i("wuhao", "ondestory color paint activity onSaveInstanceState==>>");
    }

    /**
     * Non-subscribers go to PayActivity; subscribers get a 1500 ms toast saying they already have
     * VIP. Exceptions are ignored.
     */
    private void handleVip() {
        try {
            if (!App.getInstance().isSubscribed()) {
                IntentHelper.startActivity(App.getAppContext(), PayActivity.class);
            } else {
                ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.vip_already), 1500);
            }
        } catch (Exception e) {

        }
    }

    /**
     * For non-subscribers, replaces any showing free-VIP dialog with a new one; subscribers get
     * the same toast as in handleVip.
     */
    private void handleVipFree() {
        try {
            if (!App.getInstance().isSubscribed()) {
                if (mFreeVipAlertDialog != null && mFreeVipAlertDialog.isShowing()) {
                    mFreeVipAlertDialog.dismiss();
                }

                mFreeVipAlertDialog = showFreeVipDialog(this);

            } else {
                ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.vip_already), 1500);
            }
        } catch (Exception e) {

        }


    }

    private void hideNetWorkLoading() {
        mLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Enters the loading state: the spinner is visible and both failure layouts are hidden. A
     * successful load leaves it through hideNetWorkLoading.
     */
    private void showNetWorkLoading() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        mLoadFailedLayout.setVisibility(View.GONE);
        mLoadFailedNetWorkLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the remote picture path unless imageUrl contains "svglocal", in which case imageUrl
     * is returned unchanged. imageUrl goes after the name and a dot: name "a1" with imageUrl "svg"
     * gives the App.serverUrl base followed by "tcolorlite/image/a1.svg". A Throwable, such as one
     * from a null imageUrl, is printed and imageUrl is returned.
     */
    public static String doPath(String imagename, String imageUrl) {
        String result = imageUrl;
        try {
            if (imageUrl.indexOf("svglocal") < 0) {
                result = App.serverUrl("https://cdn.example/") + bundleName + "/image/" + imagename + "." + imageUrl;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * From Build.VERSION_CODES.Q on it reports true without checking; below that, both read and
     * write external storage must be granted.
     */
    public static boolean hasFilePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return EasyPermissions.hasPermissions(App.getAppContext(), permissions);

    }

    public void saveThumbnail() {
    }

    public void showAdmobAdvanceResultAd(RelativeLayout layout) {
    }

    /**
     * Shows the rate prompt unless an interval full ad just showed, the user already chose to
     * rate, or fewer than 1440 minutes (one day) have passed according to AdTimeChecker. The rate
     * button opens the store page, falls back to a generic URI opener and turns the prompt off for
     * good; the other button only dismisses.
     */
    public void showReviewDialog() {
        try {
            // Any prompt still showing is dismissed before the checks.
            if (mReviewDialog != null && mReviewDialog.isShowing()) {
                mReviewDialog.dismiss();
            }
            if (mShowFullAd) {
                return;
            }
            boolean showReviewDialog = App.getInstance().getBoolean("key_show_review_dialog", true);

            boolean dayPassed = AdTimeChecker.isMinutesElapsed(1440, "key_show_review_dialog_time");

            if (showReviewDialog && dayPassed) {
                RelativeLayout reviewLayout = (RelativeLayout) LayoutInflater.from(App.getAppContext()).inflate(R.layout.review_container_layout, null);
                TextView showText = reviewLayout.findViewById(R.id.show_text);
                TextView rate_text = reviewLayout.findViewById(R.id.time000);

                showText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mReviewDialog != null) {
                            mReviewDialog.dismiss();
                        }
                    }
                });
                rate_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mReviewDialog != null) {
                            mReviewDialog.dismiss();
                        }

                        try {
                            String packageName = App.getAppContext().getPackageName();
                            String url = "https://play.google.com/store/apps/details?id=" + packageName;

                            // A false result from openInPlayStore triggers the generic opener. Any
                            // exception is ignored, but the prompt is still turned off.
                            boolean openInPlayStore = IntentHelper.openInPlayStore(App.getAppContext(), url);
                            if (!openInPlayStore) {
                                IntentHelper.openUri(App.getAppContext(), url);
                            }
                        } catch (Exception e) {

                        }
                        App.getInstance().putBoolean("key_show_review_dialog", false);
                    }
                });
                mReviewDialog = new MaterialDialog.Builder(this)
                        .customView(reviewLayout, false)
                        .autoDismiss(true)
                        .cancelable(true)
                        .build();
                mReviewDialog.show();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Same prompt as showReviewDialog but without the mShowFullAd check. It returns true only when
     * the dialog was built and shown, and false after any Throwable.
     */
    public boolean showReviewDialogForResult() {
        boolean needShow = false;
        try {
            if (mReviewDialog != null && mReviewDialog.isShowing()) {
                mReviewDialog.dismiss();
            }

            boolean showReviewDialog = App.getInstance().getBoolean("key_show_review_dialog", true);

            boolean dayPassed = AdTimeChecker.isMinutesElapsed(1440, "key_show_review_dialog_time");

            if (showReviewDialog && dayPassed) {
                RelativeLayout reviewLayout = (RelativeLayout) LayoutInflater.from(App.getAppContext()).inflate(R.layout.review_container_layout, null);
                TextView showText = reviewLayout.findViewById(R.id.show_text);
                TextView rate_text = reviewLayout.findViewById(R.id.time000);

                showText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mReviewDialog != null) {
                            mReviewDialog.dismiss();
                        }
                    }
                });
                rate_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mReviewDialog != null) {
                            mReviewDialog.dismiss();
                        }

                        try {
                            String packageName = App.getAppContext().getPackageName();
                            String url = "https://play.google.com/store/apps/details?id=" + packageName;

                            boolean openInPlayStore = IntentHelper.openInPlayStore(App.getAppContext(), url);
                            if (!openInPlayStore) {
                                IntentHelper.openUri(App.getAppContext(), url);
                            }
                        } catch (Exception e) {

                        }
                        App.getInstance().putBoolean("key_show_review_dialog", false);
                    }
                });
                mReviewDialog = new MaterialDialog.Builder(this)
                        .customView(reviewLayout, false)
                        .autoDismiss(true)
                        .cancelable(true)
                        .build();
                mReviewDialog.show();
                needShow = true;

            }
        } catch (Throwable e) {
            // Ignore
        }
        return needShow;

    }

    /**
     * Same prompt again, also without the mShowFullAd check, and with no result.
     */
    public void showReviewDialogPopwindow() {
        try {
            if (mReviewDialog != null && mReviewDialog.isShowing()) {
                mReviewDialog.dismiss();
            }

            boolean showReviewDialog = App.getInstance().getBoolean("key_show_review_dialog", true);

            boolean dayPassed = AdTimeChecker.isMinutesElapsed(1440, "key_show_review_dialog_time");

            if (showReviewDialog && dayPassed) {
                RelativeLayout reviewLayout = (RelativeLayout) LayoutInflater.from(App.getAppContext()).inflate(R.layout.review_container_layout, null);
                TextView showText = reviewLayout.findViewById(R.id.show_text);
                TextView rate_text = reviewLayout.findViewById(R.id.time000);

                showText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mReviewDialog != null) {
                            mReviewDialog.dismiss();
                        }
                    }
                });
                rate_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mReviewDialog != null) {
                            mReviewDialog.dismiss();
                        }

                        try {
                            String packageName = App.getAppContext().getPackageName();
                            String url = "https://play.google.com/store/apps/details?id=" + packageName;

                            boolean openInPlayStore = IntentHelper.openInPlayStore(App.getAppContext(), url);
                            if (!openInPlayStore) {
                                IntentHelper.openUri(App.getAppContext(), url);
                            }
                        } catch (Exception e) {

                        }
                        App.getInstance().putBoolean("key_show_review_dialog", false);
                    }
                });
                mReviewDialog = new MaterialDialog.Builder(this)
                        .customView(reviewLayout, false)
                        .autoDismiss(true)
                        .cancelable(true)
                        .build();
                mReviewDialog.show();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // some requested permission have been granted
    }

    /**
     * A permanent denial can only be undone in system settings, so the settings dialog is offered
     * in that case.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * EasyPermissions calls this again once request code 1 is fully granted. It requests only when
     * one of the two permissions is missing, with "permission" as the rationale text.
     */
    @AfterPermissionGranted(REQUEST_CODE_FILE_PERMISSIONS)
    public void requestCodeFilePermissions() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "permission", REQUEST_CODE_FILE_PERMISSIONS, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Shows the generic failure layout and deletes everything stored under this picture name: the
     * svg and zip files, the png, the saved progress and the regions. The next attempt therefore
     * starts with nothing stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageLoadFailedEvent event) {
        mLoadFailedLayout.setVisibility(View.VISIBLE);
        mLoadFailedNetWorkLayout.setVisibility(View.GONE);
        mLoadingProgressBar.setVisibility(View.GONE);
        PageManager.deleteSvgAndZip(mImageName);
        PageManager.deletePngFromDir(mImageName);
        PageManager.getInstance().deleteImageProgress(mImageName);
        PageManager.getInstance().deleteRegions(mImageName);
        // loadData may have pointed mImagePath at the deleted file; Retry starts from the path
        // the screen was opened with, so a downloaded picture is fetched again.
        mImagePath = getIntent().getStringExtra("path");
    }

    /**
     * Periodic badge refresh. It is skipped while the tip animation runs, because the animation's
     * end refreshes the badge itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTipsEvent event) {
        if (mTipsAnimSet != null && mTipsAnimSet.isRunning()) {
            return;
        }
        updateTipsCount();
    }

    /**
     * An earned rewarded interstitial adds 3 tips and shows the alternate popup, whatever the page
     * index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardedInterstitialRewardedEvent event) {
        try {
            PageManager.getInstance().addTipsCount(3);
            TapDismissAltPopup noticePopup = new TapDismissAltPopup(this, mColorPaintView);
            noticePopup.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * AddTipsRunnable posts this event when an app-open ad is ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowCountDownEvent event) {
        showCountDown();
    }

    /**
     * RewardAdLoadedEvent, RewardAdLoadFailedEvent and RewardAdLoadingEvent act only under page index 1.
     * RewardAdLoadingEvent opens the ad loading dialog, RewardAdLoadedEvent shows an app-open ad and
     * closes it, and RewardAdLoadFailedEvent closes it with a not-ready toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdLoadedEvent event) {
        if (App.getInstance().currentPageIndex == 1) {
            if (mLoadingAdDialog != null && mLoadingAdDialog.isShowing()) {
                AppOpenAdController.getInstance().showAppOpenAdAlternating(this);
                mLoadingAdDialog.dismiss();
                // Clearing the index stops later reward events from acting on page index 1 here.
                App.getInstance().currentPageIndex = -1;
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdLoadFailedEvent event) {
        if (App.getInstance().currentPageIndex == 1) {
            if (mLoadingAdDialog != null && mLoadingAdDialog.isShowing()) {
                ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.ad_not_ready), 100);
                mLoadingAdDialog.dismiss();
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdLoadingEvent event) {
        if (App.getInstance().currentPageIndex == 1) {
            LogUtil.i("wuhao", " RewardAdLoadingEvent 2222==");
            if (mLoadingAdDialog != null && mLoadingAdDialog.isShowing()) {
                mLoadingAdDialog.dismiss();
            }
            mLoadingAdDialog = new MaterialDialog.Builder(this)
                    .progress(true, 0)
                    .content(R.string.ad_loading)
                    .autoDismiss(false)
                    .cancelable(false)
                    .build();
            showDialog(mLoadingAdDialog);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdShownEvent event) {
        if (App.getInstance().currentPageIndex == 1) {
        }


    }

    /**
     * Reward earned. It acts only when the event value matches the controller's adType. Page index
     * 1 unlocks the current page, 3 adds 2 tips and sets mIsGetTips, and 5 sets mCanColorList. The
     * RewardAdClosedEvent handler then uses these flags.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdRewardedEvent event) {
        if (App.getInstance().currentPageIndex == 1) {
            if (AppOpenAdController.getInstance().adType == event.adType) {
                PageManager.setUnlocked(App.getInstance().currentPage.name, true);
            }
        }

        if (App.getInstance().currentPageIndex == 3) {
            if (AppOpenAdController.getInstance().adType == event.adType) {
                PageManager.getInstance().addTipsCount(2);
                mIsGetTips = true;
            }
        }

        if (App.getInstance().currentPageIndex == 5) {
            if (AppOpenAdController.getInstance().adType == event.adType) {
                mCanColorList = true;
            }
        }


    }

    /**
     * Follow-up to RewardAdRewardedEvent, chosen by page index. Index 1 reopens this activity for the current
     * page if it is unlocked and finishes this one. Index 3 plays the tip fly and restarts the
     * add-tips timer. Index 5 runs the bucket fill. Rewarded reloads stop after eight per activity
     * instance, or once eight rewards have been shown. FULL_AD_INTERVAL is recorded for every
     * RewardAdClosedEvent, whatever the index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdClosedEvent event) {
        if (App.getInstance().currentPageIndex == 1) {
            try {
                if (AppOpenAdController.getInstance().adType == event.adType) {
                    if (App.getInstance().currentPage != null && PageManager.isUnlocked(App.getInstance().currentPage.name)) {
                        App.getInstance().currentPageName = App.getInstance().currentPage.name;
                        // The relaunch uses the current page's stored url, name and cache flag,
                        // but this activity's mIsCustomData. Any exception is ignored.
                        startActivity(App.getInstance().currentPage.imageUrl, App.getInstance().currentPage.name, App.getInstance().currentPage.isFromCache, mIsCustomData);
                        finish();
                    }
                }
            } catch (Exception e) {

            }
            // An app-open load starts for page index 1 whether or not the relaunch happened.
            AppOpenAdController.getInstance().loadAppOpenAd(this);
        }

        if (App.getInstance().currentPageIndex == 3) {
            if (AppOpenAdController.getInstance().adType == event.adType && mIsGetTips) {
                // Clearing the flag first means a second closed event does not replay the
                // animation or add another timer restart.
                mIsGetTips = false;

                // Hides the countdown at once, without the fade.
                mCountDownLayout.setVisibility(View.GONE);
                showAddRewardAdAnim();
                mAddTipsHandler.removeCallbacksAndMessages(null);
                mAddTipsHandler.postDelayed(mAddTipsRunnable, CHECK_ADD_TIPS_AD_TIME);

                if (App.getInstance().getRewardShowCount() < 8 && mAdmobLoadCount > 0) {
                    AdmobRewardManager.getInstance(App.getAppContext()).loadAd();
                    mAdmobLoadCount--;
                }

                if (!TradPlusRewardManager.getInstance(this).isReady()) {
                    TradPlusRewardManager.getInstance(this).loadAd();
                }
            }
        }

        if (App.getInstance().currentPageIndex == 5) {
            if (AppOpenAdController.getInstance().adType == event.adType) {
                if (mCanColorList) {
                    handleFly();
                }
                // Cleared even when handleFly did not run.
                mCanColorList = false;

                if (App.getInstance().getRewardShowCount() < 8 && mAdmobLoadCount > 0) {
                    AdmobRewardManager.getInstance(App.getAppContext()).loadAd();
                    mAdmobLoadCount--;
                }

                if (!TradPlusRewardManager.getInstance(this).isReady()) {
                    TradPlusRewardManager.getInstance(this).loadAd();
                }

            }
        }

        AdTimeChecker.recordTime("FULL_AD_INTERVAL");


    }

    /**
     * Fades the countdown in over 1 s, then starts a count of 15 that, when it ends, hides the
     * countdown with a fade. If the fade-in is cancelled, the count still starts but ends by
     * hiding the layout without a fade. Nothing happens once the picture is complete.
     */
    private void showCountDown() {
        if (mColorPaintView != null && mColorPaintView.getProgress() == 100) {
            return;
        }
        AnalyticsHelper.trackClick(App.getAppContext(), "reward_tips_show");
        mCountDownLayout.clearAnimation();
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);


        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(mCountDownLayout, alpha);
        alphaAnimator.setDuration(1000);

        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mCountDownLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCountDownView.setCountdownTime(15);
                mCountDownView.startCountdown();
                mCountDownView.setAddCountDownListener(new CountDownView.CountDownListener() {
                    @Override
                    public void onCountdownEnd() {
                        hideCountDown();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCountDownView.setCountdownTime(15);
                mCountDownView.startCountdown();
                mCountDownView.setAddCountDownListener(new CountDownView.CountDownListener() {
                    @Override
                    public void onCountdownEnd() {
                        mCountDownLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        alphaAnimator.addListener(listener);
        alphaAnimator.start();
    }

    /**
     * Does nothing unless the layout is visible. Otherwise it fades out over 200 ms, then hides
     * the layout and cancels the count; a cancelled fade does the same.
     */
    private void hideCountDown() {
        if (mCountDownLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        mCountDownLayout.clearAnimation();
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);


        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(mCountDownLayout, alpha);
        alphaAnimator.setDuration(200);

        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCountDownLayout.setVisibility(View.GONE);
                mCountDownView.cancelCountdown();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCountDownLayout.setVisibility(View.GONE);
                mCountDownView.cancelCountdown();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        alphaAnimator.addListener(listener);
        alphaAnimator.start();
    }


    /**
     * Every 2 min, with fewer than CHECK_ADD_TIPS_AD_NUM tips, it loads an app-open ad if none is
     * ready, else posts ShowCountDownEvent to show the countdown. It reschedules itself until onDestroy sets
     * mHandlerAddTipsStop.
     */
    private class AddTipsRunnable implements Runnable {
        @Override
        public void run() {
            if (!AppOpenAdController.getInstance().isAppOpenAdReady(ColorPaintActivity.this) && PageManager.getInstance().getTipsCount() < CHECK_ADD_TIPS_AD_NUM) {
                AppOpenAdController.getInstance().loadAppOpenAd(ColorPaintActivity.this);
            } else if (PageManager.getInstance().getTipsCount() < CHECK_ADD_TIPS_AD_NUM) {
                EventBus.getDefault().post(new ShowCountDownEvent());
            }

            if (mAddTipsRunnable != null && !mHandlerAddTipsStop) {
                mAddTipsHandler.postDelayed(this, CHECK_ADD_TIPS_AD_TIME);
            }
        }
    }

    /**
     * Posts a CheckTipsEvent every 15 s until onDestroy sets mHandlerStop.
     */
    private class CheckTipsRunnable implements Runnable {
        @Override
        public void run() {
            EventBus.getDefault().post(new CheckTipsEvent());
            if (mCheckTipsHandler != null && !mHandlerStop) {
                mCheckTipsHandler.postDelayed(this, CHECK_TIPS_AD_TIME);
            }

        }
    }

    /**
     * Builds a translucent dialog; if the two-argument builder throws NoSuchMethodError, the plain
     * theme is used. The watch text dismisses the dialog and finishes the activity; the other text
     * only dismisses. Returns null if anything throws.
     */
    public AlertDialog showExitAd(Activity activity) {
        AlertDialog exitAdDialog = null;
        try {
            Context context = activity.getApplicationContext();
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            try {
                dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent).create();
            } catch (NoSuchMethodError e) {
                dialog = new AlertDialog.Builder(activity).create();
            }
            View layout = LayoutInflater.from(context).inflate(R.layout.image_quit_container_layout, null);
            // Showing first creates the window whose content the custom layout then replaces.
            dialog.show();
            final AlertDialog alertDialog = dialog;
            dialog.getWindow().setContentView(layout);
            final TextView watch = layout.findViewById(R.id.time000);
            final TextView empty = layout.findViewById(R.id.content_text000);
            watch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    finish();

                }
            });
            empty.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            if (!App.getInstance().isSubscribed()) {

            }
            exitAdDialog = dialog;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return exitAdDialog;
    }

    /**
     * Shows the free-VIP offer with progress read from COUNT_KEY and capped at 3 on the seek bar:
     * 5 shows 3, 2 shows 2. At 3 or more, the claim layout grants free VIP and 50 tips; below 3,
     * the reward layout shows, with no listener attached here. The VIP text opens PayActivity.
     * Returns null if anything throws.
     */
    public AlertDialog showFreeVipDialog(Activity activity) {
        AlertDialog freeVipDialog = null;
        try {
            Context context = App.getAppContext();
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            try {
                dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent).create();
            } catch (NoSuchMethodError e) {
                dialog = new AlertDialog.Builder(activity).create();
            }
            View layout = LayoutInflater.from(context).inflate(R.layout.free_vip_container_layout, null);
            dialog.show();
            final AlertDialog alertDialog = dialog;
            dialog.getWindow().setContentView(layout);


            ImageView close_view = layout.findViewById(R.id.close_view);
            close_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            LinearLayout free_vip_layout = layout.findViewById(R.id.free_vip_layout);

            LinearLayout reward_layout = layout.findViewById(R.id.reward_layout);
            int progress = App.getInstance().getInt("COUNT_KEY", 0);

            try {
                SeekBarWithNumber progressbar = layout.findViewById(R.id.progress_bar);
                if (progress >= 3) {
                    progressbar.setDefaultSelected(3);
                } else {
                    progressbar.setDefaultSelected(progress);
                }
                // The seek bar only displays progress. A Throwable there is printed and the dialog
                // continues.
                progressbar.setEnabled(false);

            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (progress >= 3) {
                free_vip_layout.setVisibility(View.VISIBLE);
                reward_layout.setVisibility(View.GONE);
                free_vip_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses the dialog, adds 50 tips with the notice popup, then records
                        // the free VIP grant.
                        alertDialog.dismiss();

                        showSuccessDialog();
                        FreeVipManager.grantFreeVip();

                    }
                });

            } else {
                reward_layout.setVisibility(View.VISIBLE);
                free_vip_layout.setVisibility(View.GONE);

            }

            TextView vip_layout = layout.findViewById(R.id.vip_layout);
            vip_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IntentHelper.startActivity(App.getAppContext(), PayActivity.class);
                    alertDialog.dismiss();
                }
            });


            freeVipDialog = dialog;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return freeVipDialog;
    }

    /**
     * Yes/no prompt. autoDismiss is off, so each button dismisses the dialog itself; yes then
     * starts the bucket ad through handleFlyAds.
     */
    public void showContinueBucket() {
        try {
            mBucketDialog = new MaterialDialog.Builder(this)
                    .content(R.string.action_reward_play)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .autoDismiss(false)
                    .cancelable(true)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            mBucketDialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            mBucketDialog.dismiss();
                            handleFlyAds();
                        }
                    })
                    .build();
            showDialog(mBucketDialog);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Same prompt with the tips text; its yes button also calls handleFlyAds.
     */
    public void showContinueTips() {
        try {
            mTipsDialog = new MaterialDialog.Builder(this)
                    .content(R.string.action_reward_play_tips)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .autoDismiss(false)
                    .cancelable(true)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            mTipsDialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            mTipsDialog.dismiss();
                            handleFlyAds();
                        }
                    })
                    .build();
            showDialog(mTipsDialog);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Snapshots the picture on a worker thread (name, path, cache flag, scale, line list, and each
     * region's path with its color as the name), then shows ImageResultPopup on the UI thread if
     * the activity is still alive. An exception during the snapshot leaves the info partly filled,
     * but the popup is still attempted.
     */
    private class ResultPageTask extends AsyncTask<Void, Void, Void> {
        ImageResultInfo mImageResultInfo = null;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mImageResultInfo = new ImageResultInfo();
                mImageResultInfo.name = mImageName;
                mImageResultInfo.imageUrl = mImagePath;
                mImageResultInfo.isFromCache = mIsFromCache;
                mImageResultInfo.mScale = mColorPaintView.mSharp.scale;
                mImageResultInfo.mLineList = mColorPaintView.mLineList;
                mImageResultInfo.mRegionList = new ArrayList<>();
                for (RegionInfo region : mColorPaintView.mRegionList) {
                    RegionPath rp = new RegionPath();
                    rp.path = region.path;
                    rp.name = region.color;
                    mImageResultInfo.mRegionList.add(rp);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (!isFinishing() && !isDestroyed()) {
                    mWindow = new ImageResultPopup(ColorPaintActivity.this, mColorPaintView, mImageResultInfo, mIsCustomData);
                    // A picture that was already complete when opened switches the popup with
                    // switchMode(false).
                    if (mFirstComplete) {
                        mWindow.switchMode(false);
                    }
                    mWindow.resultShown = false;
                    mWindow.show();
                    AnalyticsHelper.trackScreen(App.getAppContext(), "result", "resultPage");
                }
            } catch (Exception e) {

            }

            try {
                // The review prompt follows only when the rewarded-interstitial path was not
                // chosen at completion.
                if (!isFinishing() && !isDestroyed() && !isShowRewardFullAd) {
                    showReviewDialog();
                }
            } catch (Exception e) {

            }

        }

        /**
         * Before the background work, the countdown fades out and the completion layout is hidden.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideCountDown();
            mCompleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Prompts from showContinueBucket and showContinueTips, kept in fields so their button
     * callbacks can dismiss them.
     */
    private MaterialDialog mBucketDialog;
    private MaterialDialog mTipsDialog;

    /**
     * Inflates the promo container, binds its views and places it in the given layout. Any
     * Throwable is printed.
     */
    public void showNativeAd(RelativeLayout layout) {
        try {
            Context context = App.getAppContext();
            LinearLayout container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.promo_container_item, null);
            PromoBannerHelper.bindPromoViews(context, container);
            updateView(layout, container);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves view into container, first removing it from any old parent, because a view can have
     * only one parent. With confirm true the container is shown and a click is logged; otherwise
     * the container is hidden but still receives the view.
     */
    public void updateView(RelativeLayout container, View view, boolean confirm) {
        if (container == null || view == null) {
            return;
        }
        try {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            if (confirm) {
                container.setVisibility(View.VISIBLE);
                AnalyticsHelper.trackClick(App.getAppContext(), "Quit_ColorPaintActivity_ADshow");
            } else {
                container.setVisibility(View.GONE);
            }
            container.removeAllViews();
            container.addView(view);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same move as the three-argument form, but it always shows the container and logs nothing.
     */
    public void updateView(RelativeLayout container, View view) {
        if (container == null || view == null) {
            return;
        }
        try {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(view);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the loaded rewarded interstitial with a 5 s countdown that ticks every second; when
     * the countdown finishes, the ad shows by itself. The watch text shows the ad at once and
     * cancels the timer; the other text dismisses, opens showExitAd and cancels the timer.
     */
    public void showFullRewardedDialog() {
        try {
            Context context = getApplicationContext();
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            try {
                dialog = new AlertDialog.Builder(this, android.R.style.Theme_Translucent).create();
            } catch (NoSuchMethodError e) {
                dialog = new AlertDialog.Builder(this).create();
            }
            View layout = LayoutInflater.from(context).inflate(R.layout.alter_full_rewarded_container_layout, null);
            dialog.show();
            final AlertDialog alertDialog = dialog;
            dialog.getWindow().setContentView(layout);
            final TextView watch = layout.findViewById(R.id.time000);
            final TextView empty = layout.findViewById(R.id.content_text000);
            CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {

                public void onTick(long millisUntilFinished) {
                    try {
                        // Whole seconds left, truncated: 3400 ms shows 3.
                        long secondsLeft = millisUntilFinished / 1000;

                        watch.setText(getResources().getString(R.string.alter_full_watch_ad, String.valueOf(secondsLeft)));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }

                public void onFinish() {
                    try {
                        RewardedInterstitialManager.getInstance(ColorPaintActivity.this).showAd();
                        alertDialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            };

            watch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                    } catch (Exception e) {

                    }
                    RewardedInterstitialManager.getInstance(ColorPaintActivity.this).showAd();
                    alertDialog.dismiss();

                }
            });

            empty.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();

                    mExitAdDialog = showExitAd(ColorPaintActivity.this);
                    try {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                    } catch (Exception e) {

                    }
                }
            });
            countDownTimer.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * OkGo callback that saves the .svg download under the local svg directory and then loads it.
     */
    private class SvgDownloadCallback extends FileCallback {

        public SvgDownloadCallback(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
        }

        /**
         * Download failure: response.isFromCache() picks between the network and the generic
         * failure layout, and a null response gets the generic one.
         */
        @Override
        public void onError(Response<File> response) {
            super.onError(response);
            if (response != null && !response.isFromCache()) {
                mLoadFailedLayout.setVisibility(View.GONE);
                mLoadFailedNetWorkLayout.setVisibility(View.VISIBLE);
                mLoadingProgressBar.setVisibility(View.GONE);
            } else {
                mLoadFailedLayout.setVisibility(View.VISIBLE);
                mLoadFailedNetWorkLayout.setVisibility(View.GONE);
                mLoadingProgressBar.setVisibility(View.GONE);
            }

            LogUtil.i("wuhao", " loadData imagePath tc onerror==>>" + mImagePath + "   error msg==>>" + response.message() + " response.code()==" + response.code() + " response.isFromCache==" + response.isFromCache());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(Response<File> response) {
            // Points mImagePath at the expected local .svg path rather than at the response file,
            // then loads it.
            mImagePath = PathUtils.getSvgLocalDir() + "/" + mImageName + ".svg";

            LogUtil.i("wuhao", " loadData imagePath tc onSuccess==>>" + mImagePath + " Response path==" + response.body().getAbsolutePath());
            loadSvgFile();
        }
    }

    /**
     * Download callback for the .zip form. On success it loads the .svg path for this name, not
     * the .zip.
     */
    private class ZipDownloadCallback extends FileDownloadCallback {

        /**
         * Set when the callback is constructed, so the success log reports the time from request
         * to success.
         */
        long startTime = System.currentTimeMillis();

        @Override
        public void onFinish() {
            super.onFinish();
        }

        public ZipDownloadCallback(String destFileDir, String destFileName) {
            super(destFileDir, destFileName);
        }

        @Override
        public void onSuccess(Response<File> response) {
            mImagePath = PathUtils.getSvgLocalDir() + "/" + mImageName + ".svg";
            // The log and loadSvgFile are guarded separately, so a failure while logging still
            // lets the load run.
            try {
                LogUtil.i("wuhao", " loadData imagePath tct onSuccess==>>" + mImagePath + " Response path==" + response.body().getAbsolutePath() + " cost time==" + (System.currentTimeMillis() - startTime));
            } catch (Throwable e) {
            }

            try {
                loadSvgFile();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Response<File> response) {
            super.onError(response);
            // Same choice of failure layout as in SvgDownloadCallback.onError.
            if (response != null && !response.isFromCache()) {
                mLoadFailedLayout.setVisibility(View.GONE);
                mLoadFailedNetWorkLayout.setVisibility(View.VISIBLE);
                mLoadingProgressBar.setVisibility(View.GONE);
            } else {
                mLoadFailedLayout.setVisibility(View.VISIBLE);
                mLoadFailedNetWorkLayout.setVisibility(View.GONE);
                mLoadingProgressBar.setVisibility(View.GONE);
            }
            LogUtil.i("wuhao", " loadData imagePath tct onerror==>>" + mImagePath + "   error msg==>>" + response.message() + " response.code()==" + response.code() + " response.isFromCache==" + response.isFromCache());
        }
    }

    /**
     * Loads the picture into the paint view. The success callback is moved to the UI thread and
     * the activity is checked again there, since it may be finishing by then. Success needs
     * sharpDrawable and mSharp.parsed; otherwise the generic failure layout shows. onLoadError does
     * nothing.
     */
    private void loadSvgFile() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mColorPaintView.setLoadListener(new ColorPaintView.LoadListener() {
            @Override
            public void onLoadSuccess() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                runOnUiThread(() -> {
                    try {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (mColorPaintView != null && mColorPaintView.sharpDrawable != null && mColorPaintView.mSharp.parsed) {
                            hideNetWorkLoading();
                            mColorList = mColorPaintView.getColorInfoList();
                            mAdapter.setData(mColorList);
                            // A search from 0 that finds nothing means the picture was complete
                            // when opened. mFirstComplete is set, the result page opens at once,
                            // progress is saved and the controls are hidden.
                            int nextPos = getNextFillPosition(mColorList, 0);
                            if (nextPos == -1) {
                                mFirstComplete = true;
                                showFinishDialog();

                                App.postToDbThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mColorPaintView.updateProgressInfo();
                                        } catch (Exception e) {

                                        }
                                    }
                                });

                                hideOptViews();
                            } else {
                                // Otherwise the controls show, and the first unfinished color is
                                // selected and scrolled to.
                                showOptViews();
                                mAdapter.setSelected(nextPos);
                                smoothToPosition(mRecyclerView, nextPos);
                            }
                            updateProgress();
                        } else {
                            mLoadFailedLayout.setVisibility(View.VISIBLE);
                            mLoadingProgressBar.setVisibility(View.GONE);
                            mLoadFailedNetWorkLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                    }
                });
            }

            @Override
            public void onLoadError() {
            }
        });
        mColorPaintView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
            }
        });
        // The file is loaded only after the listeners are set, so its callback reaches the
        // listener above.
        mColorPaintView.loadFile(mImagePath, mImageName);
    }

    /**
     * Passes mCurrentColor to colorCurrentListAll as the final step of handleFly's animation.
     * Nothing happens without a paint view.
     */
    private void colorRegionLists() {
        if (mColorPaintView != null) {
            LogUtil.i("wuhao", " mCurrentColor==" + mCurrentColor);
            mColorPaintView.colorCurrentListAll(mCurrentColor);
        }
    }
}
