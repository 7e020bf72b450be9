/*
 * Application that sets up shared state at process start: two high-priority background handler
 * threads, cache folders with MMKV storage, the ad, HTTP and billing libraries, and a push topic
 * chosen by subscription state. It keeps itself in a static field so other code can reach it and
 * the context statically. Settings such as subscription, reward-ad counts, image ratings and
 * first-launch times go through thin get/put wrappers over the default MMKV instance, which
 * initCacheDirs initializes before the other onCreate steps use it.
 */
package pixel.art.paint.color.by.number.draw;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.tencent.mmkv.MMKV;
import com.tradplus.ads.open.TradPlusSdk;

import java.io.File;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import pixel.art.paint.color.by.number.draw.ad.AdTimeChecker;
import pixel.art.paint.color.by.number.draw.ad.AppOpenManager;
import pixel.art.paint.color.by.number.draw.bean.BannerInfo;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.refresh.BillingManager;
import pixel.art.paint.color.by.number.draw.util.PathUtils;

public class App extends Application {

    public static String appCodeKey = "key_app_code";
    /**
     * Set in onCreate; null before that, so static getters must not run earlier.
     */
    protected static App instance = null;
    private static Context appContext;
    /**
     * Started in the static block when the class loads and kept for the whole process; tasks
     * posted to each thread run one at a time in post order.
     */
    private static final HandlerThread colorWorkThread = new HandlerThread("color-work");
    private static final Handler colorWorkHandler;
    private static final HandlerThread dbWorkThread;
    private static final Handler dbWorkHandler;

    public String currentPageName;
    public boolean isLoading = false;
    public int currentCatType = 0;
    public boolean isDebugFlagged = false;
    public boolean adInitialized = false;
    /**
     * Created here in onCreate or in HotSplashActivity, whichever runs first; both check for null.
     */
    public static AppOpenManager appOpenManager = null;

    private boolean flag = false;

    public BannerInfo banner;
    public PageInfo currentPage;
    public int currentPageIndex;

    public static Context getContext() {
        return appContext;
    }

    static {
        // getLooper waits until the started thread has prepared its looper, so each Handler is
        // bound to its own worker thread.
        colorWorkThread.start();
        colorWorkHandler = new Handler(colorWorkThread.getLooper());
        dbWorkThread = new HandlerThread("db-work");
        dbWorkThread.start();
        dbWorkHandler = new Handler(dbWorkThread.getLooper());
    }

    public static Context getAppContext() {
        // Dereferences instance, so this throws if called before onCreate.
        return App.instance.getApplicationContext();
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The app's one server setting: when the system property "app.server" names a base URL (the
     * stand-in server's), the scheme and host of every server URL the code builds give way to it.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("app.server");
        // The pattern matches only the leading scheme and host, up to the first slash after them,
        // so the path and query stay; a URL not starting with http or https comes back unchanged.
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    private void initCacheDirs() {
        try {
            // MMKV must be initialized before defaultMMKV is used by the getters and putters
            // below; any failure here is printed and startup goes on.
            MMKV.initialize(this.getFilesDir().getAbsolutePath() + "/tapcoloringlite");
            File svgDownloadDir = new File(PathUtils.getSvgLocalCacheDir());
            // Each folder is created only if missing, and mkdirs also creates missing parents.
            if (!svgDownloadDir.exists()) {
                svgDownloadDir.mkdirs();
            }

            File dir = new File(PathUtils.getThumbnailDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File progressDir = new File(PathUtils.getProgressThumbnailDir());
            if (!progressDir.exists()) {
                progressDir.mkdirs();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initMessaging() {
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            // Exactly one of the two topics is kept and the other dropped, so a device whose
            // subscription flag changed moves topics. setSubscribed does not call this, so topics
            // follow the flag as read at the last onCreate. Errors are ignored.
            if (this.isSubscribed()) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("tapcoloring_normal");
                FirebaseMessaging.getInstance().subscribeToTopic("tapcoloring_sub");
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("tapcoloring_sub");
                FirebaseMessaging.getInstance().subscribeToTopic("tapcoloring_normal");
            }
        } catch (Exception e) {
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public static void setWebViewDataSuffix() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Non-main processes get a WebView data folder suffix named after the process;
                // this must happen before any WebView is created in that process.
                final String processName = Application.getProcessName();
                if (!getAppContext().getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次安装记录第一次，第七天的时间
     */
    private void initPayPromptTimes() {
        // Each key is written only while it is still 0 (absent), so both keep the millisecond
        // timestamp of the first launch.
        long now = System.currentTimeMillis();
        long time1 = this.getLong("key_show_pay_1_day", 0);
        if (time1 == 0) {
            App.getInstance().putLong("key_show_pay_1_day", now);
        }

        long time7 = this.getLong("key_show_pay_7_day", 0);
        if (time7 == 0) {
            this.putLong("key_show_pay_7_day", now);
        }
    }

    public static void postToDbThread(Runnable r) {
        // Can be called from any thread; the task runs on the db-work thread after tasks posted
        // earlier.
        dbWorkHandler.post(r);
    }

    public static void postToColorThread(Runnable r) {
        colorWorkHandler.post(r);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getContext, getInstance and getAppContext work for every later step.
        appContext = this;
        instance = this;

        initCacheDirs();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setWebViewDataSuffix();
        }

        try {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Set asynchronously when the ads SDK reports it is ready, not when initialize
                    // returns.
                    adInitialized = true;
                }
            });

            if (appOpenManager == null) {
                appOpenManager = new AppOpenManager(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        colorWorkThread.setPriority(Thread.MAX_PRIORITY);
        dbWorkThread.setPriority(Thread.MAX_PRIORITY);
        // The logging interceptor is set to NONE, so nothing is printed, and cookies persist in a
        // database-backed store.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //log相关
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.NONE);        //log颜色级别，决定了log在控制台显示的颜色
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(this)));        //全局设置okgo
        try {
            // Cached responses are served first and then refreshed from the network, and failed
            // requests are retried 3 times.
            OkGo.getInstance().init(this)
                    .setOkHttpClient(builder.build())
                    .setCacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                    .setCacheTime(-1)
                    .setRetryCount(3);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        BillingManager.getInstance();
        this.initMessaging();
        this.initPayPromptTimes();

        // TradPlus 延迟6秒初始化
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler was created on the main thread during onCreate, so this runs on the
                // main thread 6000 ms later; its init listener does nothing.
                try {
                    TradPlusSdk.setTradPlusInitListener(new TradPlusSdk.TradPlusInitListener() {
                        @Override
                        public void onInitSuccess() {

                        }
                    });
                    TradPlusSdk.initSdk(App.this, "YOUR_TRADPLUS_APP_ID");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        }, 6000);
     }


    /* 关于订阅 */
    public void setSubscribed(boolean isSubscribed) {
        // Stored under key_sub and read back by isSubscribed, which initMessaging uses at the next
        // start.
        putBoolean("key_sub", isSubscribed);
    }

    public boolean isSubscribed() {
        return getBoolean("key_sub", false);
    }

    public void setSubscribeTry(boolean isTry) {
        putBoolean("key_sub_try", isTry);
    }

    public boolean isAdDisabled() {
        // Constant, so callers never skip ads on this check.
        return false;
    }

    public void incrementRewardShowCount() {
        // Read-then-write of the stored count, with no locking around it.
        putInt("key_admob_reward_show_count", getRewardShowCount() + 1);
    }

    public boolean shouldShowRewardAd() {
        // 一天内显示次数超过8次就不显示了
        boolean open = AdTimeChecker.isMinutesElapsed(24 * 60, "key_admob_reward_show_time");
        if (open) {
            // 新的一天重置显示次数。
            resetRewardShowCount();
        }

        // Otherwise true while the count is at most 8: a count of 8 gives true, 9 gives false.
        return open || getRewardShowCount() <= 8;
    }

    public int getRewardShowCount() {
        return getInt("key_admob_reward_show_count", 0);
    }

    public void resetRewardShowCount() {
        putInt("key_admob_reward_show_count", 0);
    }

    /********************************************************************************************************/

    public boolean getBoolean(String key, boolean defaultValue) {
        // Returns defaultValue when the key has never been written.
        return MMKV.defaultMMKV().decodeBool(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return MMKV.defaultMMKV().decodeInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return MMKV.defaultMMKV().decodeLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return MMKV.defaultMMKV().decodeString(key, defaultValue);
    }

    /********************************************************************************************************/

    /**
     * 记录用户数据
     */
    public void putBoolean(String key, boolean value) {
        // Each putter writes straight to the default MMKV instance under the given key.
        MMKV.defaultMMKV().encode(key, value);
    }

    public void putInt(String key, int value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public void putLong(String key, long value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public void putString(String key, String value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public void setImageRated(String ratename) {
        // Null or empty names are ignored; otherwise the key is "key_rate_image_" plus the name.
        if (TextUtils.isEmpty(ratename)) {
            return;
        }
        putBoolean("key_rate_image_" + ratename, true);
    }

    public boolean isImageRated(String ratename) {
        if (TextUtils.isEmpty(ratename)) {
            // A null or empty name counts as already rated.
            return true;
        }
        return getBoolean("key_rate_image_" + ratename, false);
    }


    public boolean shouldShowQuestion() {
        // True until setShowQuestion(false) stores otherwise.
        return getBoolean("key_show_question", true);
    }

    public void setShowQuestion(boolean show) {
        putBoolean("key_show_question", show);
    }
}
