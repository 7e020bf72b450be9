/*
 * Runs the app's home screen, a four-tab pager whose page data is gathered in two stages and
 * shared through the PageManager singleton. onCreate preloads ads, checks subscription purchases
 * through BillingManager, builds the exit dialog and starts PageListLoadTask. On a worker thread,
 * that task applies a cached fix list, builds local pages from the bundled config and extracts the
 * bundled thumbnails. Back on the main thread it shows the tabs if local pages exist, then sends a
 * cached server request whose replies go to setNetworkPages, post PageListUpdatedEvent and may
 * raise an update prompt. Three callbacks can reach initTabAndPager, and mIsLoad lets only the
 * first successful one build the tabs and pager.
 */
package pixel.art.paint.color.by.number.draw.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.pixplicity.sharp.LogUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.bean.FixInfo;
import pixel.art.paint.color.by.number.draw.bean.FixListInfo;
import pixel.art.paint.color.by.number.draw.bean.LocalContentInfo;
import pixel.art.paint.color.by.number.draw.bean.LocalPageInfo;
import pixel.art.paint.color.by.number.draw.bean.PageCat;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.bean.PageListInfo;
import pixel.art.paint.color.by.number.draw.event.PageListUpdatedEvent;
import pixel.art.paint.color.by.number.draw.event.BannerListRefreshEvent;
import pixel.art.paint.color.by.number.draw.fragment.DailyFragment;
import pixel.art.paint.color.by.number.draw.fragment.DiscoveryFragment;
import pixel.art.paint.color.by.number.draw.fragment.ImageListFragment;
import pixel.art.paint.color.by.number.draw.fragment.MyWorkFragment;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.manager.ProgressRepository;
import pixel.art.paint.color.by.number.draw.refresh.BillingManager;
import pixel.art.paint.color.by.number.draw.refresh.PurchaseReporter;
import pixel.art.paint.color.by.number.draw.refresh.SubscriptionRefreshEvent;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;
import pixel.art.paint.color.by.number.draw.util.AppVersionUtils;
import pixel.art.paint.color.by.number.draw.util.IntentHelper;
import pixel.art.paint.color.by.number.draw.util.PathUtils;
import pixel.art.paint.color.by.number.draw.util.ToastManager;
import pixel.art.paint.color.by.number.draw.util.WindowUtils;
import pixel.art.paint.color.by.number.draw.util.ZipExtractor;
import pixel.art.paint.color.by.number.draw.ad.preload.AdmobRewardManager;
import pixel.art.paint.color.by.number.draw.ad.preload.InterstitialManager;
import pixel.art.paint.color.by.number.draw.ad.preload.RewardedInterstitialManager;
import pixel.art.paint.color.by.number.draw.ad.AppOpenAdController;
import pixel.art.paint.color.by.number.draw.ad.FullAdManager;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that onRequestPermissionsResult can hand
 * permission results back to the two callbacks below.
 */
public class HomeActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{
    /**
     * Created lazily by initTabAndPager and kept, so a retried build reuses the same adapter and
     * its four fragment instances.
     */
    private HomePagerAdapter mAdapter;
    /**
     * Holds the task started by the latest getListData call; each call creates and executes a
     * fresh task.
     */
    private PageListLoadTask mCheckTask;
    private ProgressBar mLoadingPb;
    private TabLayout mTab;
    private ViewPager mViewpager;
    private boolean mIsLoad = false;
    /**
     * Built once in initViews and reused by onBackPressed; while it is showing, checkUpdate shows
     * no update prompt and back presses are ignored.
     */
    private MaterialDialog mExitDialog;
    private MaterialDialog mUpdateDialog ;
    /**
     * Set once the update prompt has been shown, so checkUpdate shows it at most once per activity
     * instance, even after the user dismisses it.
     */
    private boolean mShowUpdate = false;
    /**
     * Shared by requestPermissions and the AfterPermissionGranted annotation, so EasyPermissions
     * can match the result to requestCodeFilePermissions.
     */
    private static final int REQUEST_CODE_FILE_PERMISSIONS  = 1;

    /**
     * isUpdate is compared with the installed version code, and 0 means no prompt; for example,
     * installed 40 with isUpdate 42 shows the dialog, while isUpdate 40 or lower returns. It is
     * called from both onCacheSuccess and onSuccess, so the guards below keep a second reply from
     * stacking a second dialog.
     */
    private void checkUpdate(int isUpdate) {
         if (isUpdate == 0) {
            return;
         }

        // Any exception, including one from the version-code lookup, silently skips the prompt.
        try {
            int currentVersionCode = AppVersionUtils.getPackageVersionCode(App.getAppContext(), getPackageName());
            if (currentVersionCode>= isUpdate) {
                return;
            }
            if (mExitDialog != null && mExitDialog.isShowing()) {
                return;
            }
            if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                return;
            }
            if (mShowUpdate) {
               return;
            }
            // With autoDismiss(false), button presses do not close the dialog by themselves, so
            // onNegative dismisses it explicitly; cancelable(false) keeps back presses and outside
            // taps from closing it.
            mUpdateDialog = new MaterialDialog.Builder(this).content(R.string.update).positiveText(R.string.update_content)
                    .negativeText(R.string.ok).autoDismiss(false).cancelable(false).callback(new MaterialDialog.ButtonCallback() {

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                    mUpdateDialog.dismiss();
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    try {
                        String appPkg = App.getAppContext().getPackageName();
                        String uriStr = "https://play.google.com/store/apps/details?id=" + appPkg;
                        // The same store URL is tried first through openInPlayStore and, when that
                        // returns false, through the generic openUri.
                        boolean isOK = IntentHelper.openInPlayStore(App.getAppContext(), uriStr);
                        if (!isOK) {
                            IntentHelper.openUri(App.getAppContext(), uriStr);
                        }
                    } catch (Exception e) {
                    }
                    // Runs whether or not a link could be opened, so accepting the update always
                    // closes the home screen.
                    finish();
                }
            }).build();
            showDialog(mUpdateDialog);
            // Set after showing, so later replies stop at the mShowUpdate guard above.
            mShowUpdate = true;
        }  catch (Exception e) {
        }
    }

    /**
     * Starts a new page-list load each call and requests the Firebase Messaging token, which is
     * only logged and not stored.
     */
    private void getListData() {
        mCheckTask = new PageListLoadTask();
        mCheckTask.execute();

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override public void onComplete(@NonNull Task<String> task) {
                        LogUtil.i("AppLog", " FirebaseMessaging token==" + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        LogUtil.i("AppLog", " FirebaseMessaging token=="+token);
                    }
                });
     }

    /**
     * Called only from syncSubStatus when no active subscription was found but the app still has
     * its subscribed flag set. It reads the "subs" purchase history. When b() returns 0 with a
     * non-empty list, the records go to PurchaseReporter.checkPurchases. When b() returns 0 with a
     * null or empty list, the flag is cleared and SubscriptionRefreshEvent is posted so listeners
     * refresh. Any other b() value leaves the flag unchanged.
     */
    private void handlerRestore() {
        BillingManager.getInstance().queryPurchaseHistory("subs", new PurchaseHistoryResponseListener() {
            @Override
            public void a(@NonNull com.android.billingclient.api.BillingResult billingResult,
                                             @Nullable List<PurchaseHistoryRecord> purchasesHistoryList) {
                if (billingResult.b() == 0 && purchasesHistoryList != null && !purchasesHistoryList.isEmpty()) {
                    LogUtil.i("AppLog"," syncSubStatus history list size==>>"+purchasesHistoryList.size());
                    PurchaseReporter reporter =  new PurchaseReporter(App.getAppContext(), "https://orders.example/color/servlet/OrderServletLite");
                    reporter.checkPurchases(purchasesHistoryList);
                } else if (billingResult.b() == 0) {
                    // Reached for both a null and an empty history list, so the logged value is
                    // null or an empty list rather than a size.
                    LogUtil.i("AppLog"," syncSubStatus history list size ==>>"+purchasesHistoryList);
                    App.getInstance().setSubscribed(false);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new SubscriptionRefreshEvent());

                }
            }
        });
    }



    /**
     * Builds the tabs and pager once. It is called from onPostExecute and from both list handlers,
     * and whichever runs first with no exception wins. mIsLoad is set last, so a throw leaves it
     * false and a later caller retries. The tab order must match HomePagerAdapter positions 0 to
     * 3: color, select, daily, discovery.
     */
    private void initTabAndPager() {
        try {
            if (!mIsLoad) {
                mTab = findViewById(R.id.tab);
                // Starting from an empty tab row keeps a retry after a partly finished build from
                // adding the four tabs a second time.
                mTab.removeAllTabs();

                mTab.setTabMode(TabLayout.MODE_AUTO);
                TabLayout.Tab colorTab = mTab.newTab();
                View colorTabView = getCustomTab(R.string.color,App.getAppContext().getResources().getDrawable(R.drawable.ic_pixel_diy));
                colorTab.setCustomView(colorTabView);
                mTab.addTab(colorTab);
                TabLayout.Tab selectTab = mTab.newTab();
                View selectTabView = getCustomTab(R.string.tab_txt_select , App.getAppContext().getResources().getDrawable(R.drawable.ic_pixel_select));
                selectTab.setCustomView(selectTabView);
                mTab.addTab(selectTab);
                TabLayout.Tab dailyTab = mTab.newTab();
                View dailyTabView = getCustomTab(R.string.daily,App.getAppContext().getResources().getDrawable(R.drawable.ic_pixel_calandel));
                dailyTab.setCustomView(dailyTabView);
                mTab.addTab(dailyTab);
                TabLayout.Tab discoveryTab = mTab.newTab();
                View discoveryTabView = getCustomTab(R.string.discovery,App.getAppContext().getResources().getDrawable(R.drawable.ic_pixel_disc));
                discoveryTab.setCustomView(discoveryTabView);
                mTab.addTab(discoveryTab);
                // The adapter is reused if a prior attempt created it before throwing, so its
                // eager fragment fields are not built again.
                if (mAdapter == null) {
                    mAdapter = new HomePagerAdapter(getSupportFragmentManager(),FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
                }

                mViewpager.setAdapter(mAdapter);
                // With four pages, a limit of 3 on each side keeps every page attached from any
                // position; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT still resumes only the visible
                // one.
                mViewpager.setOffscreenPageLimit(3);
                // This listener moves the tab indicator when the pager is swiped, and the tab
                // listener below moves the pager when a tab is tapped; together they keep both in
                // step.
                mViewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTab));
                mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        mViewpager.setCurrentItem(tab.getPosition());

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                mIsLoad = true;

            }

        } catch (Throwable throwable) {
            // The failure is only printed, and mIsLoad stays false for the next caller.
            throwable.printStackTrace();
        }
    }

    /**
     * Must run before any tab build because it assigns mViewpager, which initTabAndPager uses
     * without a null check; the load task's callbacks run after onCreate, so that order holds.
     */
    private void initViews() {
        mLoadingPb = findViewById(R.id.loading_pb);
        mViewpager = findViewById(R.id.vp_home);

        // Unlike the update prompt, this dialog is cancelable, so back or an outside tap closes
        // it; only the positive button finishes the activity, and autoDismiss(false) makes
        // onNegative dismiss it by hand.
        mExitDialog = new MaterialDialog.Builder(this).content(R.string.exit_alert_title).positiveText(R.string.exit_alert_hint)
                .negativeText(R.string.ok).autoDismiss(false).cancelable(true).callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                mExitDialog.dismiss();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                finish();
            }
        }).build();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only when at least one permission was permanently denied does the settings dialog
        // appear; an ordinary denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this,  perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and any annotated method for this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The four fragments are created with the adapter, so getItem returns the same instance for a
     * position each time instead of a new one. The positions must stay in the tab order that
     * initTabAndPager builds.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter  {
        Fragment imageListFragment =  new ImageListFragment();
        Fragment myWorkFragment = new MyWorkFragment();
        Fragment discoveryFragment  = new DiscoveryFragment();
        Fragment dailyFragment = new DailyFragment();

        public HomePagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        /**
         * getCount returns 4, so the pager never asks for a position whose default branch would
         * return null.
         */
        @Override public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return imageListFragment;
                case 1:
                    return myWorkFragment;
                case 2:
                    return dailyFragment;
                case 3:
                    return discoveryFragment;

                default:
                    return null;
            }
        }

        @Nullable @Override
        public CharSequence getPageTitle(int position) {
            Resources resources = getApplicationContext().getResources();
            switch (position) {
                case 0:
                    return resources.getString(R.string.color);
                case 1:
                    return resources.getString(R.string.tab_txt_select);
                case 2:
                    return resources.getString(R.string.daily);
                case 3:
                    return resources.getString(R.string.discovery);
                default:
                    return "";
            }
        }

        @Override public int getCount() {
            return 4;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so
     * file and config work stays off the UI thread while the tab build and the network request
     * start from the main thread.
     */
    private class PageListLoadTask extends AsyncTask<Void, Void, Void> {
        ProgressRepository fixHelper;

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // The repository is created on the main thread before the background work that uses it
            // in applyFixList.
            fixHelper = new ProgressRepository();
         }

        @Override protected Void doInBackground(Void... voids) {
            try {
                // A failure here is caught on its own, so prepareLocalData still runs and the
                // local page list is still built.
                applyFixList();
            }catch (Exception e) {
                e.printStackTrace();
            }

            prepareLocalData();
            return null;
        }

        /**
         * Reads the fix list from the OkGo cache under its key. A missing entry or a bad cast
         * throws inside the try and leaves listInfo null; the entry is then removed so the same
         * unreadable data is not read on the next start.
         */
        private void applyFixList() {
            FixListInfo listInfo = null;
            try {
                CacheEntity<FixListInfo> cacheEntity = (CacheEntity<FixListInfo>) CacheManager.getInstance().get("key_image_fix_list_cache", FixListInfo.class);
                listInfo = cacheEntity.getData();
                LogUtil.i("AppLog","fix request listInfo=="+listInfo +" cacheEntity"+cacheEntity);
             }catch (Exception e) {
            e.printStackTrace();
        }
            if (listInfo == null) {
                CacheManager.getInstance().remove("key_image_fix_list_cache");
            }

            if (listInfo == null || listInfo.content == null) {
                return;
            }

            // The whole list goes to PageManager before any entry is processed, including entries
            // of types handled by neither branch below.
            PageManager.getInstance().setFixInfos(listInfo.content);
            for (FixInfo fixInfo : listInfo.content) {
                LogUtil.i("AppLog","fix content ==>> "+fixInfo.name);
                // For an entry such as type "1" with name "rose", the SVG and zip, the PNGs, the
                // saved progress and the regions for "rose" are all deleted. Type "0" keeps the
                // image files and clears only progress and regions. Other types and empty names
                // are skipped.
                if (fixInfo.type.equals("1") && !TextUtils.isEmpty(fixInfo.name)) {
                    PageManager.deleteSvgAndZip(fixInfo.name);
                    PageManager.deletePngFromDir(fixInfo.name);
                    fixHelper.deleteImageProgress(fixInfo.name);

                    fixHelper.deleteRegionsByName(fixInfo.name);
                } else if (fixInfo.type.equals("0") && !TextUtils.isEmpty(fixInfo.name)) {
                    fixHelper.deleteImageProgress(fixInfo.name);
                    fixHelper.deleteRegionsByName(fixInfo.name);
                }
            }
         }

        /**
         * When prepareLocalData produced local pages, the tabs are built and listeners notified at
         * once; otherwise the tab build waits for one of the request callbacks below.
         */
        @Override protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (PageManager.getInstance().getLocalPages() != null
                    && PageManager.getInstance().getLocalPages().size() >0) {
                initTabAndPager();
                org.greenrobot.eventbus.EventBus.getDefault().post(new PageListUpdatedEvent());
             }

            // The token saved by an earlier successful reply is sent back, and an empty string is
            // sent when none is stored.
            String requestToken = App.getInstance().getString("key_image_list_token","");
            LogUtil.i("AppLog"," request token==>>"+requestToken);
            // Start time for the cost values in the callback logs.
            final long startTime = System.currentTimeMillis();
            AnalyticsHelper.trackClick(App.getAppContext(),"get_list_request");
            // The request is cached under key_image_list_cache and tagged with this activity, so
            // onDestroy's cancelTag(this) cancels it along with anything else tagged this way. The
            // debug parameter is "1" when LogUtil.debug is on and "0" otherwise.
            PostRequest request = (PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(App.serverUrl("https://data.example/color/servlet/JsonServletLite"))
                     .cacheKey("key_image_list_cache"))
                    .params("token",requestToken,(boolean[]) null))
                    .params("debug", LogUtil.debug ? "1" : "0",new boolean[0]))
                    .params("version", AppVersionUtils.getAppVersionCode(App.getAppContext()),(boolean[]) null))
                    .tag(HomeActivity.this);
            request.execute(new Callback<PageListInfo>() {

                // Both onCacheSuccess and onSuccess pass content to setNetworkPages and then call
                // checkUpdate and initTabAndPager; only this network path stores a new token and
                // posts BannerListRefreshEvent.
                @Override public void onSuccess(com.lzy.okgo.model.Response<PageListInfo> response) {
                    LogUtil.i("AppLog"," request onSuccess==>>"+ (response .body() == null || response .body().content == null ? null :response .body().content.size()) +" cost=="+(System.currentTimeMillis() - startTime));
                    AnalyticsHelper.trackClick(App.getAppContext(),"get_list_succ");
                    if (response .body() != null) {
                        PageListInfo listInfo = response.body();
                        String token = listInfo.token;
                        // An empty or missing token in the reply keeps the previously stored one.
                        if (!TextUtils.isEmpty(token)) {
                            App.getInstance().putString("key_image_list_token", token);
                        }
                        if (listInfo.content != null) {
                            PageManager.getInstance().setNetworkPages(listInfo.content);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new PageListUpdatedEvent());
                            org.greenrobot.eventbus.EventBus.getDefault().post(new BannerListRefreshEvent());
                         }
                        checkUpdate(listInfo.isUpdate);
                    }
                    // Runs even with a null body, so the tabs still appear when both local pages
                    // and server content are missing.
                    initTabAndPager();
                }

                @Override public void onFinish() {
                    LogUtil.i("AppLog"," request onFinish cost==>>"+ (System.currentTimeMillis() - startTime));

                }

                // The body string is read here and parsed with Gson. A null response or body, or a
                // parse exception, yields null, which onSuccess and onCacheSuccess treat as a
                // missing body.
                @Override public PageListInfo convertResponse(Response response) {
                    try {
                        if (response != null && response.body() != null) {
                            String json = response.body().string();
                            LogUtil.i("AppLog", "request  response.code()==  " + response.code());
                            return new Gson().fromJson(json, PageListInfo.class);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override public void onError(com.lzy.okgo.model.Response<PageListInfo> response) {
                    LogUtil.i("AppLog"," request onError==>>"+ (response .code()) +" response.message=="+(response .message())+ " getException=="+response.getException().getMessage() );
                    // A failed cached read clears the cache entry and the stored token, so the
                    // next request goes out with an empty token. A failed network call only shows
                    // a network-error toast, and nothing is cleared.
                    if (response.isFromCache()) {
                        // drop the bad cached reply, and the stored token (the key read above), as
                        // ImageListFragment does for its own
                        CacheManager.getInstance().remove("key_image_list_cache");
                        App.getInstance().putString("key_image_list_token","");
                    } else {
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.network_error), 2000);
                     }
                }

                // Unlike onSuccess, this path keeps the stored token unchanged and does not post
                // BannerListRefreshEvent.
                @Override public void onCacheSuccess(com.lzy.okgo.model.Response<PageListInfo> response) {
                    LogUtil.i("AppLog"," request onCacheSuccess==>>"+ (response .body() == null || response .body().content == null ? null :response .body().content.size()) +" cost==>>"+(System.currentTimeMillis() - startTime));
                    if (response .body() != null) {
                        PageListInfo listInfo = response.body();
                         if (listInfo.content != null) {
                            PageManager.getInstance().setNetworkPages(listInfo.content);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new PageListUpdatedEvent());
                        }
                        checkUpdate(listInfo.isUpdate);
                    }
                    initTabAndPager();
                }

                @Override public void onStart(Request<PageListInfo, ? extends Request> request) {
                      LogUtil.i("AppLog"," request onstart==>>");
                }

                @Override public void uploadProgress(com.lzy.okgo.model.Progress progress) {

                }

                @Override public void downloadProgress(com.lzy.okgo.model.Progress progress) {

                }
            });
        }

     }

    /**
     * Builds the local page list from the bundled config and extracts the bundled thumbnails.
     */
    private void prepareLocalData() {
        String json  = PathUtils.readLocalConfig(HomeActivity.this);
        // A null config skips only the list building; the thumbnail extraction below still runs.
        if (json != null) {
            try {
                ArrayList<PageInfo> localPageInfos = new ArrayList<>();
                 // A TypeToken is needed because Gson cannot recover the generic element type from
                 // ArrayList.class alone.
                 Type type = new com.google.gson.reflect.TypeToken<ArrayList<LocalPageInfo>>() {}.getType();
                ArrayList<LocalPageInfo> localPageInfos_cat = new Gson().fromJson(json, type);
                for (LocalPageInfo localPageInfo: localPageInfos_cat) {
                    for (LocalContentInfo contentInfo: localPageInfo.localContentInfo) {
                        // Each content entry of each category becomes one page with id "-1". For
                        // example, entry "rose" in a category with catId "3" gets catId 3,
                        // imageUrl "svglocal/rose.svg" and a thumbnailUrl ending in "/rose.png"
                        // under the thumbnail directory.
                        PageInfo pageInfo = new PageInfo();
                        PageCat pageCat = new PageCat();
                        pageInfo.id = "-1";
                        pageInfo.name = contentInfo.name;
                        pageInfo.sequence = localPageInfo.sequence;
                        pageInfo.pageCat = pageCat;
                        // A non-numeric catId or saleType throws NumberFormatException, which
                        // skips setLocalPages, so no local pages are set from this config.
                        pageInfo.pageCat.catId = Integer.parseInt(localPageInfo.catId);
                        pageInfo.pageCat.catName = localPageInfo.name;
                        pageInfo.saleType = Integer.parseInt(contentInfo.saleType);
                        pageInfo.imageUrl = "svglocal/"+contentInfo.name +".svg";
                        pageInfo.thumbnailUrl = PathUtils.getThumbnailDir() + "/"+ contentInfo.name+".png";
                        pageInfo.isFromCache = true;
                        localPageInfos.add(pageInfo);
                     }
                }
                PageManager.getInstance().setLocalPages(localPageInfos);
                // After the local pages are set, the network list is set to an empty list, and the
                // server callbacks fill it in later.
                PageManager.getInstance().setNetworkPages(new ArrayList<>());
                PageManager.getInstance().getProgressMap();
                LogUtil.i("AppLog","local list size== "+localPageInfos.size());
             }catch (Exception e) {
                e.printStackTrace();
            }
        }

        // extract the thumbnail pngs from local.zip
        try {
            File file = new File(PathUtils.getThumbnailDir());
            if (!file.exists()) {
                file.mkdirs();
            }

            // The stored code is the version code recorded after the last extraction. For example,
            // stored "41" with installed 42 wipes the directory, extracts again and stores "42";
            // on a first run the stored value is "", so extraction also happens.
            String currentAppCode = App.getInstance().getString(App.appCodeKey,"");
            long newAppCode = AppVersionUtils.getAppVersionCode(this);
            if (!currentAppCode.equals(""+newAppCode)) {
                 if (file.list() != null && file.list().length > 0) {
                    // Only direct children are deleted, and File.delete on a non-empty
                    // subdirectory fails, in which case the directory delete below fails too and
                    // the files are extracted over what remains.
                    for (File child : file.listFiles()) {
                        child.delete();
                    }
                    file.delete();
                }
                if (!file.exists()) {
                    file.mkdirs();
                }

                ZipExtractor.extractAssetZip(App.getAppContext(),"local.zip", PathUtils.getThumbnailDir());
                // The new code is recorded only after extraction returns, so an exception during
                // extraction leaves the old code and the next start tries again.
                App.getInstance().putString(App.appCodeKey,newAppCode+"");
            }

            // A second check re-extracts when some thumbnails are missing; for example, 120 local
            // pages with 100 files in the directory triggers another extraction.
            if (file.list() != null && file.list().length< PageManager.getInstance().getLocalPages().size()) {
                ZipExtractor.extractAssetZip(App.getAppContext(),"local.zip", PathUtils.getThumbnailDir());
            }
        }catch (Exception e) {
        }

    }

    /**
     * Does nothing when the activity has no window; otherwise it shows the dialog and then passes
     * the activity window to WindowUtils.updateWindow.
     */
    private void showDialog(Dialog dialog) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        dialog.show();
        WindowUtils.updateWindow(window);
    }

    public View getCustomTab(int titleId,Drawable icon) {
        // Inflated without a parent, then the icon and title are set on the two child views;
        // initTabAndPager uses the result as a tab's custom view.
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_tab_layout, null);
        ImageView image = view.findViewById(R.id.icon_iv);
        image.setImageDrawable(icon);
         TextView title = view.findViewById(R.id.title_tv);
        title.setText(titleId);
        return view;
    }

    /**
     * super is never called, so back never closes the screen directly. For example, on the daily
     * tab (position 2), back moves to position 0, and a second back shows the exit dialog, whose
     * positive button finishes the activity. While that dialog is showing, back presses are
     * ignored here.
     */
    @Override public void onBackPressed() {
        if (mExitDialog != null && mExitDialog.isShowing()) {
             return;
        }
        if (mViewpager != null && mViewpager.getCurrentItem() != 0) {
            mViewpager.setCurrentItem(0);
        } else {
             showDialog(mExitDialog);
        }

     }

    /**
     * Ad preloads are wrapped so a failure does not stop onCreate. syncSubStatus starts before
     * initViews and getListData, and the interstitial is preloaded only when the subscribed flag
     * is not set.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
         try {
            RewardedInterstitialManager.getInstance(this).loadIfNeeded();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        syncSubStatus();
        initViews();
         getListData();
        PayActivity.showPay();

        try {
            if (!App.getInstance().isSubscribed()) {
                InterstitialManager.getInstance(App.getContext()).loadIfNeeded();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // The rewarded ad loads only when none is ready and App allows reward ads, which avoids a
        // second load.
        if (!AdmobRewardManager.getInstance(App.getAppContext()).isReady()&& App.getInstance().shouldShowRewardAd()) {
            AdmobRewardManager.getInstance(App.getAppContext()).loadAd();
        }
        AnalyticsHelper.trackScreen(this, "home", "HomeActivity");
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onResume() {
        super.onResume();
     }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Cancels the page-list request tagged with this activity in onPostExecute, and dismisses
        // both dialogs before the activity window goes away.
        OkGo.getInstance().cancelTag(this);
        if (mExitDialog!= null && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }
        if (mUpdateDialog!= null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
        // Resets the app-open ad flag so that adShowed is false again after the home screen is
        // destroyed.
        AppOpenAdController.getInstance().adShowed = false;
     }

    /**
     * If both storage permissions are already held, the method does nothing; otherwise it requests
     * them, and the annotation makes EasyPermissions call it again once both are granted.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(REQUEST_CODE_FILE_PERMISSIONS)
    public void requestCodeFilePermissions() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "permission",
                    REQUEST_CODE_FILE_PERMISSIONS, perms);
         }
     }

    public void showFullAd() {
        try {
             // The pending full-screen ad is shown only when showFullAdOnOpen returns true; any
             // throwable is only printed.
             if (FullAdManager.getInstance().showFullAdOnOpen(this)) {
                 FullAdManager.getInstance().showPendingFullAd(this);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Queries active "subs" purchases; the billingResult passed to the listener is not checked,
     * only the list. For a non-empty list, every purchase whose f() is false goes to
     * acknowledgePurchase2 with an empty listener, and the list may be reported. For a null or
     * empty list, handlerRestore runs only if the app still has its subscribed flag set.
     */
    private void syncSubStatus() {
        final BillingManager billingManager = BillingManager.getInstance();
        if (billingManager == null)
        {
            return;
        }

        // The query parameters are built with the "subs" type string, the same type handlerRestore
        // uses for the history query.
        QueryPurchasesParams queryParams = QueryPurchasesParams.a()
                .b("subs").a();
        com.android.billingclient.api.PurchasesResponseListener purchaseListenerSub = new com.android.billingclient.api.PurchasesResponseListener() {
            @Override public void a(@NonNull com.android.billingclient.api.BillingResult billingResult, List<Purchase> list) {
                if (list != null) {
                    LogUtil.i("AppLog", "syncSubStatus  list size=== " + list.size());
                } else {
                    LogUtil.i("AppLog", "syncSubStatus list=== null");

                }

                if (list != null && list.size() > 0) {
                    // Acknowledge purchases that are not acknowledged yet
                    for (Purchase purchase : list) {
                        if (!purchase.f()) {
                            BillingManager.getInstance().acknowledgePurchase2(purchase, new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(@NonNull com.android.billingclient.api.BillingResult billingResult) {
                                }
                            });
                        }
                    }

                    // report subscriptions at most every two days, every time in debug
                    final long intervalTime = LogUtil.debug ? 0 : 172800000;
                    // The stored time defaults to 0, so the first check always reports. Otherwise,
                    // with a last sync at time T, a check at T plus 47 hours is skipped and one at
                    // T plus 48 hours reports. With LogUtil.debug on, the interval is 0, so every
                    // check reports.
                    if (System.currentTimeMillis() - App.getInstance().getLong("key_sync_sub_status_time", 0L) >= intervalTime) {
                        PurchaseReporter reporter = new PurchaseReporter(App.getAppContext(), "https://orders.example/color/servlet/OrderServletLite");
                        reporter.reportPurchases(list, "check");
                    }

                } else {
                    LogUtil.i("AppLog", "syncSubStatus App.getInstance().isSub()-1->" + App.getInstance().isSubscribed());
                    // Only a subscribed flag with no active purchase leads to the history lookup
                    // in handlerRestore, which can clear the flag.
                    if (App.getInstance().isSubscribed()) {
                        handlerRestore();
                    }
                    LogUtil.i("AppLog", "syncSubStatus App.getInstance().isSub()-2->" + App.getInstance().isSubscribed());

                }

            }
        };

        billingManager.queryPurchases(queryParams, purchaseListenerSub);
    }

}
