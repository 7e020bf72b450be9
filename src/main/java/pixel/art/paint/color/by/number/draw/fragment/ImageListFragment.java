/*
 * Builds the home screen of a coloring app: a top XBanner carousel and a ViewPager of
 * ColorCatListFragment lists, one per picture category, with tabs driven by the pager adapter.
 * initViews shows a fixed carousel and a single list. Each PageListUpdatedEvent from PageManager
 * rebuilds the list fragments and titles, may start the banner request once, and schedules the
 * subscription tips dialog once. getData posts to the banner service through OkGo and feeds cached
 * and network replies into updateBannerList, which rewrites PageManager's banner and page-by-key
 * state and replaces the carousel. Slide taps run the Runnables stored in ScheduledTask objects,
 * and mData and mTitleList are shared with CatPagerAdapter and must stay aligned.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.pixplicity.sharp.LogUtil;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.CatActivity;
import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.activity.QuestionActivity;
import pixel.art.paint.color.by.number.draw.ad.AdTimeChecker;
import pixel.art.paint.color.by.number.draw.ad.AppOpenAdController;
import pixel.art.paint.color.by.number.draw.ad.FullAdManager;
import pixel.art.paint.color.by.number.draw.bean.BannerInfo;
import pixel.art.paint.color.by.number.draw.bean.BannerListInfo;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.bean.ScheduledTask;
import pixel.art.paint.color.by.number.draw.event.PageListUpdatedEvent;
import pixel.art.paint.color.by.number.draw.event.BannerListRefreshEvent;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;
import pixel.art.paint.color.by.number.draw.util.AppVersionUtils;
import pixel.art.paint.color.by.number.draw.util.FreeVipManager;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;
import pixel.art.paint.color.by.number.draw.util.IntentHelper;
import pixel.art.paint.color.by.number.draw.util.ToastManager;
import pixel.art.paint.color.by.number.draw.view.SeekBarWithNumber;
import pixel.art.paint.color.by.number.draw.view.TapDismissNoticePopup;
import pixel.art.paint.color.by.number.draw.view.TapDismissPopup;
import pixel.art.paint.color.by.number.draw.view.UnlockPopup;

public class ImageListFragment extends BaseFragment {
    private TabLayout mTab;
    private ViewPager mPager;
    private CatPagerAdapter mAdapter;
    /**
     * List fragments in pager order. Index 0 is always the type-0 list. CatPagerAdapter reads this
     * list directly, so it should only change just before the adapter is set again or notified.
     */
    private ArrayList<ColorCatListFragment> mData = new ArrayList<>();
    /**
     * Tab titles for pager positions 1 and up: entry i names mData position i + 1, because
     * position 0 takes its title from R.string.tab_new instead.
     */
    private ArrayList<String> mTitleList = new ArrayList<>();
    /**
     * Set once the subscription tips dialog has been posted from the page event, so later page
     * events don't post it again.
     */
    boolean mInitBanner = false;
    /**
     * Set after the page event has started getData, so that path requests the banner list once per
     * fragment instance; BannerListRefreshEvent ignores this flag.
     */
    boolean mInitBannerList = false;

    /**
     * Base for banner image URLs; relative paths from the service, and language folders where
     * chosen, are appended to it.
     */
    String urlBanner = App.serverUrl("https://cdn.example/colorapp/bannerlite/");
    /**
     * Page names looked up in PageManager when the two fixed slides of the first carousel are
     * tapped.
     */
    String bannerName1 = "tc_000007101";
    String bannerName2 = "tc_000009241";
    private XBanner mBanner;

    /**
     * Inflated without a parent, then wired up by initViews before the view is handed to
     * BaseFragment.
     */
    @Override
    public View getContentLayout(ViewGroup container) {
        View v = getLayoutInflater().inflate(R.layout.fragment_image_list, null);
        initViews(v);
        return v;
    }

    /**
     * Returns an empty string for ids without a case, which gives an empty tab title. 333 is the
     * id of the hot list set up in onMessageEvent(PageListUpdatedEvent).
     */
    private String getCatNameById(int type) {
        String result = "";
        Resources res = App.getAppContext().getResources();
        switch (type) {
            case 333:
                result = res.getString(R.string.cat_new_popular);
                break;
            case 1:
                result = res.getString(R.string.cat_animals);
                break;
            case 2:
                result = res.getString(R.string.cat_christmas);
                break;
            case 3:
                result = res.getString(R.string.cat_cosmetic);
                break;
            case 4:
                result = res.getString(R.string.cat_cute);
                break;
            case 5:
                result = res.getString(R.string.cat_fantasy);
                break;
            case 6:
                result = res.getString(R.string.cat_food);
                break;
            case 7:
                result = res.getString(R.string.cat_gorgeous);
                break;
            case 8:
                result = res.getString(R.string.cat_halloween);
                break;
            case 9:
                result = res.getString(R.string.cat_love);
                break;
            case 10:
                result = res.getString(R.string.cat_beauty);
                break;
            case 11:
                result = res.getString(R.string.cat_bird);
                break;
            case 12:
                result = res.getString(R.string.cat_cartoon);
                break;
            case 13:
                result = res.getString(R.string.cat_fish);
                break;

            case 14:
                result = res.getString(R.string.cat_flower);
                break;
            case 15:
                result = res.getString(R.string.cat_mandala);
                break;
        }

        return result;
    }


    /**
     * Posts the stored token, a debug flag and the app version to the banner service. The
     * callbacks pass each reply's content list to updateBannerList and store any new token for the
     * next request. The request is tagged with this fragment so onDestroy can cancel it.
     */
    private void getData() {
        // The token comes from the last successful reply, so the first request sends an empty one;
        // the log masks it.
        String token = App.getInstance().getString("key_image_banner_list_token", "");
        LogUtil.i("ImageList", "banner request token==>>" + (TextUtils.isEmpty(token) ? "" : "***"));

        // Start time for the elapsed milliseconds logged in onSuccess.
        final long start = System.currentTimeMillis();

        // The request has a cache key, so a cached reply may arrive in onCacheSuccess() before the network
        // reply in onSuccess(), and both rebuild the banner.
        PostRequest<BannerListInfo> postRequest = OkGo.<BannerListInfo>post(App.serverUrl("https://api.example/color/web/servlet/BannerJsonServletLite"))
                .cacheKey("key_image_banner_list_cache")
                .params("token", token, (boolean[]) null)
                .params("debug", LogUtil.debug ? "1" : "0")
                .params("version", AppVersionUtils.getVersionName(App.getAppContext()), (boolean[]) null)
                .tag(this);

        postRequest.execute(new Callback<BannerListInfo>() {
            @Override
            public void onError(com.lzy.okgo.model.Response<BannerListInfo> response) {

                LogUtil.i("ImageList", "banner request onError==>>" + response.code()
                        + " response.message==" + response.message()
                        + " getException==" + response.getException().getMessage());

                if (response.isFromCache()) {
                    // drop the stored token so the next request starts without it
                    App.getInstance().putString("key_image_banner_list_token", "");
                }
            }

            @Override
            public BannerListInfo convertResponse(Response response) {
                String json = "";
                try {
                    if (response != null && response.body() != null) {
                        json = response.body().string();
                        LogUtil.i("ImageList", "banner request  response.code()==  " + response.code());
                        Gson gson = new Gson();
                        return gson.fromJson(json, BannerListInfo.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return null;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BannerListInfo> response) {

                LogUtil.i("ImageList", "banner request onSuccess==>>" + (response.body() == null || response.body().content == null ? null : response.body().content.size()) + " cost==" + (System.currentTimeMillis() - start));

                if (response.body() != null) {
                    BannerListInfo bannerListInfo = response.body();
                    String token = bannerListInfo.token;
                    ArrayList<BannerInfo> bannerList = bannerListInfo.content;

                    if (bannerList != null) {
                        // An empty list still reaches updateBannerList, which ignores it and
                        // leaves the current carousel.
                        updateBannerList(bannerList);
                    }

                    // Only a non-empty token overwrites the stored one, so a reply without a token
                    // keeps the previous token for the next request.
                    if (!TextUtils.isEmpty(token)) {
                        App.getInstance().putString("key_image_banner_list_token", token);
                    }
                }

            }

            @Override
            public void onCacheSuccess(com.lzy.okgo.model.Response<BannerListInfo> response) {
                // Cached replies rebuild the banners but never touch the stored token; only the
                // network reply in onSuccess updates it.
                LogUtil.i("ImageList", "banner request onCacheSuccess==>>" + (response.body() == null || response.body().content == null ? null : response.body().content.size()));

                if (response.body() != null) {
                    BannerListInfo bannerListInfo = response.body();
                    ArrayList<BannerInfo> bannerList = bannerListInfo.content;
                    if (bannerList != null) {
                        updateBannerList(bannerList);
                    }
                }
            }


            @Override
            public void onFinish() {
                LogUtil.i("ImageList", "banner request onFinish==>>");
            }

            @Override
            public void uploadProgress(Progress progress) {

            }


            @Override
            public void onStart(Request<BannerListInfo, ? extends Request> request) {
            }

            @Override
            public void downloadProgress(Progress progress) {
            }

        });
    }


    /**
     * Picks a language folder by substring match on the lowercased default language, testing ja,
     * pt, es, fr, in and zh in that order. The first match wins, and any other language uses the
     * base folder. For example, with language "fr" and url "a.png" the result is urlBanner +
     * "fr/a.png", while with "de" it is urlBanner + "a.png".
     */
    public String getBannerUrl(String url) {
        String bannerUrl = urlBanner + url;
        try {
            String lang = Locale.getDefault().getLanguage();
            if (!TextUtils.isEmpty(lang)) {
                if (lang.toLowerCase().indexOf("ja") > -1) {
                    bannerUrl = this.urlBanner + "ja/" + url;
                } else if (lang.toLowerCase().indexOf("pt") > -1) {
                    bannerUrl = this.urlBanner + "pt/" + url;
                } else if (lang.toLowerCase().indexOf("es") > -1) {
                    bannerUrl = this.urlBanner + "es/" + url;
                } else if (lang.toLowerCase().indexOf("fr") > -1) {
                    bannerUrl = this.urlBanner + "fr/" + url;
                } else if (lang.toLowerCase().indexOf("in") > -1) {
                    bannerUrl = this.urlBanner + "in/" + url;
                } else if (lang.toLowerCase().indexOf("zh") > -1) {
                    bannerUrl = this.urlBanner + "zh/" + url;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return bannerUrl;
    }

    /**
     * Banner types above 9 become category banners in PageManager rather than main carousel
     * slides; for example type "12" goes to addBanner and type "3" to the carousel.
     */
    int bannerLimtNotForMain = 9;// banner types above this go to the category lists, not the main banner

    /**
     * Uses only entries whose name matches a page PageManager knows. Each type "0" entry becomes a
     * picture slide. For the other types, every matching page is added to PageManager's list for
     * that type, and a carousel slide or category banner is built from the entry. A non-empty
     * slide list then replaces the carousel, adding a VIP slide for non-subscribers and a featured
     * slide when PageManager has one.
     */
    private void updateBannerList(ArrayList<BannerInfo> bannerList) {
        // A null or empty list returns before PageManager is reset, so the previous banners and
        // page keys stay.
        if (bannerList != null && !bannerList.isEmpty()) {

            try {
                // Reset before the loop so category banners are rebuilt from this reply alone;
                // failures are printed and the rebuild goes on.
                PageManager.getInstance().resetBanners();
                PageManager.getInstance().resetBannerTypes();
            } catch (Throwable t) {
                t.printStackTrace();
            }


            try {
                // Main carousel slides in display order; its size after the VIP slide also fixes
                // featuredPosition below.
                final ArrayList<ScheduledTask> banners = new ArrayList<ScheduledTask>();
                // Maps a non-"0" type at or below the limit to its carousel slide, so such a type
                // gets at most one slide.
                HashMap<String, ScheduledTask> bannersByType = new HashMap<String, ScheduledTask>();
                // Cleared on every call, so that a cached reply followed by the network reply
                // doesn't leave pages from both in the per-type lists.
                PageManager.getInstance().clearPagesByKey();
                for (int t = 0; t < bannerList.size(); t++) {
                    if (bannerList.get(t).type.equals("0") && PageManager.getInstance().findPageByName(bannerList.get(t).name) != null) {
                        // type "0": banner that opens a single picture
                        ScheduledTask banner = new ScheduledTask();
                        // Picture slides use the base folder with no language selection.
                        banner.tag = urlBanner + bannerList.get(t).url;
                        banner.key = bannerList.get(t).name;
                        banner.placeholderRes = R.drawable.home_banner_default;
                        banner.task = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Unlock state and page are read when the slide is tapped, not
                                    // when it is built, so later unlocks or page list changes are
                                    // seen.
                                    boolean isUnlock = PageManager.isUnlocked(banner.key);
                                    PageInfo pageInfo = PageManager.getInstance().findPageByName(banner.key);
                                    if (pageInfo != null) {

                                        // The tap does nothing while the app-open ad flag is set.
                                        if (AppOpenAdController.getInstance().adShowed) {
                                            return;
                                        }

                                        App.getInstance().currentPageName = pageInfo.name;

                                        try {
                                            // Records the tapped page on the list fragment the
                                            // pager currently shows; any failure here is swallowed
                                            // so the tap still goes on.
                                            if (mData != null && mData.size() > 0 && mData.get(mPager.getCurrentItem()) != null) {
                                                mData.get(mPager.getCurrentItem()).mCurrentPageInfo = pageInfo;
                                            }
                                        } catch (Exception e) {
                                        }
                                        // A saleType 1 page that is still locked opens the unlock
                                        // popup anchored at the banner, for non-subscribers only.
                                        // A saleType 2 page opens PayActivity for non-subscribers.
                                        // Everything else, including any page for a subscriber,
                                        // opens the painting screen.
                                        if (pageInfo.saleType == 1 && !isUnlock && !App.getInstance().isSubscribed()) {
                                            UnlockPopup watchPopup = new UnlockPopup(getActivity(), mBanner, pageInfo);
                                            watchPopup.showPopup();
                                            AnalyticsHelper.trackClick(App.getAppContext(), "reward_unlock_show");
                                        } else if (pageInfo.saleType == 2 && !App.getInstance().isSubscribed()) {
                                            IntentHelper.startActivity(App.getInstance(), PayActivity.class);
                                        } else {
                                            ColorPaintActivity.startActivity(pageInfo.imageUrl, pageInfo.name, pageInfo.isFromCache, false);
                                        }
                                    }

                                } catch (Exception e) {
                                }
                            }
                        };
                        banners.add(banner);
                    } else if (PageManager.getInstance().findPageByName(bannerList.get(t).name) != null) {
                        // Captured for the tap Runnable, which hands this entry to CatActivity.
                        final BannerInfo info = bannerList.get(t);
                        // Only types at or below the limit are recorded in bannersByType, so every
                        // entry of a higher type builds and adds its own category banner, while a
                        // lower type builds one slide.
                        if (!bannersByType.containsKey(bannerList.get(t).type)) {
                            ScheduledTask task = new ScheduledTask();

                            String type = bannerList.get(t).type;
                            int typeNumber = 0;
                            try {
                                // A type that isn't an integer stays 0 and is therefore treated as
                                // a main carousel slide.
                                typeNumber = Integer.parseInt(type);
                            } catch (Throwable t1) {
                                t1.printStackTrace();
                            }

                            // Category banners get a language folder from getBannerUrl; carousel
                            // slides use the base folder.
                            if (typeNumber > bannerLimtNotForMain) {
                                task.tag = getBannerUrl(bannerList.get(t).url);
                            } else {
                                getBannerUrl(bannerList.get(t).url);
                                task.tag = urlBanner + bannerList.get(t).url;
                            }


                            task.key = bannerList.get(t).name;
                            task.placeholderRes = (R.drawable.top_banner_bg);
                            task.task = new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // The BannerInfo is handed to CatActivity through the App
                                        // instance before the activity starts; afterwards a
                                        // full-screen ad may be shown.
                                        App.getInstance().banner = info;
                                        IntentHelper.startActivity(App.getAppContext(), CatActivity.class);
                                        showFullAd();

                                    } catch (Exception e) {

                                    }
                                }
                            };

                            try {
                                if (typeNumber > bannerLimtNotForMain) {
                                    PageManager.getInstance().addBanner(task, type);
                                } else {
                                    banners.add(task);
                                    // Recording the type here stops later entries of the same type
                                    // from adding more slides; those entries still add their pages
                                    // below.
                                    bannersByType.put(bannerList.get(t).type, task);
                                }
                            } catch (Throwable t1) {
                                t1.printStackTrace();
                            }

                        }
                        // Runs for every matching non-"0" entry, including repeats of a type, so
                        // each type's list gathers all its pages in reply order.
                        PageInfo pageInfo = PageManager.getInstance().findPageByName(bannerList.get(t).name);
                        PageManager.getInstance().addPageToKey(bannerList.get(t).type, pageInfo);

                    }
                }

                LogUtil.i("ImageList", " network banner list size== " + banners.size());
                // When no slide was built, the carousel from initViews or from an earlier reply
                // stays as it is.
                if (banners.size() > 0) {
                    {
                        // rate-us banner
                        ScheduledTask rateTask = new ScheduledTask();
                        rateTask.placeholderRes = (R.drawable.banner_rate);
                        rateTask.task = new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    String marketUrl = "https://play.google.com/store/apps/details?id=" + App.getAppContext().getPackageName();
                                    if (!IntentHelper.openInPlayStore(App.getAppContext(), marketUrl)) {
                                        IntentHelper.openUri(App.getAppContext(), marketUrl);
                                    }

                                } catch (Exception e) {

                                }

                            }
                        };


                        String lang_local = Locale.getDefault().getLanguage();
                        ScheduledTask vipTask = new ScheduledTask();
                        vipTask.placeholderRes = (R.drawable.banner_vip_default);
                        if (!TextUtils.isEmpty(lang_local)) {
                            vipTask.tag = urlBanner + lang_local + "/banner_vip1.png";
                        } else {
                            vipTask.tag = "";
                        }

                        vipTask.task = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!App.getInstance().isSubscribed()) {
                                        IntentHelper.startActivity(App.getAppContext(), PayActivity.class);
                                    } else {
                                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.alreadysub), 1500);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        };

                        ScheduledTask questionTask = new ScheduledTask();
                        questionTask.placeholderRes = (R.drawable.banner_question_default);
                        if (!TextUtils.isEmpty(lang_local)) {
                            questionTask.tag = urlBanner + lang_local + "/questionnaire2.png";
                        } else {
                            questionTask.tag = "";
                        }

                        questionTask.task = new Runnable() {
                            @Override
                            public void run() {
                                if (App.getInstance().shouldShowQuestion()) {
                                    IntentHelper.startActivity(App.getAppContext(), QuestionActivity.class);
                                } else {
                                    ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.already_question), 1500);
                                }
                            }
                        };


                        if (!App.getInstance().isSubscribed()) {// hidden for subscribers
                            banners.add(vipTask);
                        }
                        // featuredPosition is taken after the VIP slide and before the featured slide
                        // is appended, so it equals the featured slide's index. For example, 2
                        // network banners plus the VIP slide give 3, so the featured slide sits at
                        // index 3; for a subscriber there is no VIP slide and it sits at index 2.
                        final int featuredPosition = banners.size();

                        final PageInfo featuredPage = PageManager.getInstance().getFeaturedPage();
                        if (featuredPage != null) {
                            ScheduledTask featuredTask = new ScheduledTask();
                            featuredTask.task = new Runnable() {

                                @Override
                                public void run() {

                                    try {

                                        App.getInstance().currentPageName = featuredPage.name;
                                        ColorPaintActivity.startActivity(featuredPage.imageUrl, featuredPage.name, featuredPage.isFromCache, false);
                                        try {
                                            if (FullAdManager.getInstance().showFullAdOnInterval(getActivity())) {
                                                FullAdManager.getInstance().showPendingFullAd(getActivity());
                                            }
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }
                            };
                            // The featured slide has no image URL or placeholder because its view
                            // is filled by the featured branch in loadBanner.
                            banners.add(featuredTask);
                        }

                        // Data, image adapter and click listener are all replaced together. The
                        // callbacks index this same final banners list, so each carousel position
                        // maps straight to its task.
                        mBanner.setBannerData(R.layout.item_xbanner, banners);
                        mBanner.loadImage(new XBanner.XBannerAdapter() {
                            @Override
                            public void loadBanner(XBanner banner, Object model, View view, int position) {
                                final ScheduledTask task = banners.get(position);
                                // The featured branch applies only at featuredPosition. When there
                                // is no featured page, featuredPosition equals the list size and
                                // no position reaches it.
                                if (position == featuredPosition && featuredPage != null) {
                                    // last slot shows the featured picture with its date
                                    try {
                                        RelativeLayout rl = view.findViewById(R.id.banner_view_diary);
                                        rl.setVisibility(View.VISIBLE);

                                        final ImageView imageView = view.findViewById(R.id.title_bg_iv);
                                        Glide.with(ImageListFragment.this).load(R.drawable.banner_diary_main_error).centerCrop().into(imageView);


                                        ImageView thumbnailView = view.findViewById(R.id.title_iv);
                                        TextView txt = view.findViewById(R.id.title_txt);
                                        ImageLoader.loadThumbnailForFragment(featuredPage, ImageListFragment.this, thumbnailView);
                                        // Day, a comma, then the localized month: for example mDay
                                        // "5" and mMonth "3" give "5, " followed by the Month_3
                                        // string.
                                        txt.setText(featuredPage.mDay + ", " + getMonthString(featuredPage.mMonth));
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                } else {
                                    // Every other slide sets the featured overlay to GONE
                                    // explicitly and loads its own tag with its own placeholder.
                                    RelativeLayout rl = view.findViewById(R.id.banner_view_diary);
                                    rl.setVisibility(View.GONE);

                                    ImageView imageView = view.findViewById(R.id.title_bg_iv);
                                    Glide.with(ImageListFragment.this).load(task.tag).centerCrop().placeholder(task.placeholderRes).into(imageView);
                                }
                            }
                        });
                        mBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                            @Override
                            public void onItemClick(XBanner banner, Object model, View view, int position) {
                                // Slides without a task are skipped; every slide built in this
                                // method has one.
                                if (banners.get(position).task != null) {
                                    banners.get(position).task.run();
                                }
                            }
                        });
                    }
                }

            } catch (Exception e) {

            }

        }
    }

    /**
     * Maps a month number given as a string, "1" to "12" with no leading zero, to a localized
     * name. Any other value, such as "01", returns an empty string, and a null argument makes the
     * switch throw.
     */
    public String getMonthString(String mMonth) {
        String mMonthStr = "";
        switch (mMonth) {
            case "10":
                mMonthStr = getResources().getString(R.string.Month_10);
                break;
            case "11":
                mMonthStr = getResources().getString(R.string.Month_11);
                break;
            case "12":
                mMonthStr = getResources().getString(R.string.Month_12);
                break;
            case "1":
                mMonthStr = getResources().getString(R.string.Month_1);
                break;
            case "2":
                mMonthStr = getResources().getString(R.string.Month_2);
                break;
            case "3":
                mMonthStr = getResources().getString(R.string.Month_3);
                break;
            case "4":
                mMonthStr = getResources().getString(R.string.Month_4);
                break;
            case "5":
                mMonthStr = getResources().getString(R.string.Month_5);
                break;
            case "6":
                mMonthStr = getResources().getString(R.string.Month_6);
                break;
            case "7":
                mMonthStr = getResources().getString(R.string.Month_7);
                break;
            case "8":
                mMonthStr = getResources().getString(R.string.Month_8);
                break;
            case "9":
                mMonthStr = getResources().getString(R.string.Month_9);
                break;

        }
        return mMonthStr;
    }

    /**
     * Shows a full-screen ad when one may be shown.
     */
    public void showFullAd() {
        try {
            // showFullAdOnOpen decides whether an ad may appear now, and only then is the pending
            // ad shown. Errors are printed and not thrown, so the navigation that called this is
            // unaffected.
            if (FullAdManager.getInstance().showFullAdOnOpen(getActivity())) {
                FullAdManager.getInstance().showPendingFullAd(getActivity());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Wires up the carousel, tabs and pager and starts the pager with only the type-0 list. The
     * carousel gets two fixed picture slides, plus a VIP slide for non-subscribers. onMessageEvent
     * and updateBannerList later replace both parts.
     */
    private void initViews(View view) {
        mBanner = view.findViewById(R.id.banner);
        mTab = view.findViewById(R.id.tablayout);
        mPager = view.findViewById(R.id.viewpager);
        // Scrollable because the number of category tabs grows once the page event arrives.
        mTab.setTabMode(TabLayout.MODE_SCROLLABLE);

        mTab.addTab(mTab.newTab().setText(R.string.tab_new));
        mTab.addTab(mTab.newTab().setText(R.string.tab_popular));

        ColorCatListFragment newFg = new ColorCatListFragment();
        Bundle args = new Bundle();
        // Type 0 is the main list; CatPagerAdapter titles it with tab_new.
        args.putInt("key_cat_type", 0);
        newFg.setArguments(args);
        // Cleared first so a recreated view doesn't keep list fragments from an earlier call.
        mData.clear();
        mData.add(newFg);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible list fragment is resumed.
        // The pager starts with just the "new" list until the PageListUpdatedEvent adds the categories.
        mAdapter = new CatPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mPager.setAdapter(mAdapter);
        // Keeps one list page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        // From here the tabs follow the adapter: their titles come from
        // CatPagerAdapter.getPageTitle, and the tabs are refreshed when the adapter is set again
        // or notified.
        mTab.setupWithViewPager(mPager);

        LogUtil.i("ImageList", " Locale.getDefault().getLanguage()==>>" + Locale.getDefault().getLanguage());
        String lang = "";
        // Only a default language containing "ja" selects a language folder for the two fixed
        // slides; lang stays empty otherwise.
        if (Locale.getDefault().getLanguage().contains("ja")) {
            lang = Locale.getDefault().getLanguage();
        }
        final ArrayList<ScheduledTask> banners = new ArrayList<ScheduledTask>();
        ScheduledTask task = new ScheduledTask();
        task.placeholderRes = (R.drawable.banner1_bg);

        if (!TextUtils.isEmpty(lang)) {
            task.tag = urlBanner + lang + "/banner1.png";
        } else {
            task.tag = "";
        }

        task.key = bannerName1;

        task.task = new Runnable() {

            @Override
            public void run() {
                try {


                    // The page is looked up when the slide is tapped; if PageManager doesn't know
                    // the name yet, the tap does nothing.
                    PageInfo pageInfo = PageManager.getInstance().findPageByName(task.key);
                    if (pageInfo != null) {
                        App.getInstance().currentPageName = pageInfo.name;
                        ColorPaintActivity.startActivity(pageInfo.imageUrl, pageInfo.name, pageInfo.isFromCache, false);
                    }


                } catch (Exception e) {

                }
            }
        };

        ScheduledTask task2 = new ScheduledTask();
        task2.placeholderRes = (R.drawable.banner2_bg);
        task2.key = bannerName2;
        if (!TextUtils.isEmpty(lang)) {
            task2.tag = urlBanner + lang + "/banner2.png";
        } else {
            task2.tag = "";
        }
        task2.task = new Runnable() {
            @Override
            public void run() {
                try {


                    PageInfo pageInfo = PageManager.getInstance().findPageByName(task2.key);
                    if (pageInfo != null) {
                        App.getInstance().currentPageName = pageInfo.name;
                        ColorPaintActivity.startActivity(pageInfo.imageUrl, pageInfo.name, pageInfo.isFromCache, false);

                    }


                } catch (Exception e) {

                }
            }
        };
        // rate-us banner
        ScheduledTask rateTask = new ScheduledTask();
        rateTask.placeholderRes = (R.drawable.banner_rate);
        rateTask.task = new Runnable() {

            @Override
            public void run() {
                try {
                    String marketUrl = "https://play.google.com/store/apps/details?id=" + App.getAppContext().getPackageName();
                    if (!IntentHelper.openInPlayStore(App.getAppContext(), marketUrl)) {
                        IntentHelper.openUri(App.getAppContext(), marketUrl);
                    }

                } catch (Exception e) {

                }

            }
        };

        // The VIP image path uses the raw language code as its folder whenever the code is
        // non-empty, unlike getBannerUrl, which tests only six languages.
        String lang_local = Locale.getDefault().getLanguage();
        ScheduledTask vipTask = new ScheduledTask();
        vipTask.placeholderRes = (R.drawable.banner_vip_default);
        if (!TextUtils.isEmpty(lang_local)) {
            vipTask.tag = urlBanner + lang_local + "/banner_vip1.png";
        } else {
            vipTask.tag = "";
        }

        vipTask.task = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!App.getInstance().isSubscribed()) {
                        IntentHelper.startActivity(App.getAppContext(), PayActivity.class);
                    } else {
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.alreadysub), 1500);
                    }
                } catch (Exception e) {

                }
            }
        };

        ScheduledTask questionTask = new ScheduledTask();
        questionTask.placeholderRes = (R.drawable.banner_question_default);
        if (!TextUtils.isEmpty(lang_local)) {
            questionTask.tag = urlBanner + lang_local + "/questionnaire2.png";
        } else {
            questionTask.tag = "";
        }

        questionTask.task = new Runnable() {
            @Override
            public void run() {
                try {
                    if (App.getInstance().shouldShowQuestion()) {
                        IntentHelper.startActivity(App.getAppContext(), QuestionActivity.class);
                    } else {
                        ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.already_question), 1500);
                    }
                } catch (Exception e) {

                }
            }
        };


        banners.add(task);
        banners.add(task2);
        // Subscribers get no VIP slide; its task also checks the subscription again when tapped
        // and shows a toast instead.
        if (!App.getInstance().isSubscribed()) {// hidden for subscribers
            banners.add(vipTask);
        }

        mBanner.setBannerData(R.layout.item_xbanner, banners);
        mBanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // Position indexes the local banners list given to setBannerData.
                ScheduledTask task = banners.get(position);
                ImageView imageView = view.findViewById(R.id.title_bg_iv);
                Glide.with(ImageListFragment.this).load(task.tag).centerCrop().placeholder(task.placeholderRes).into(imageView);
            }
        });

        mBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                if (banners.get(position).task != null) {
                    banners.get(position).task.run();
                }

            }
        });
    }

    /**
     * Last free VIP dialog shown, kept so the next call can dismiss it before showing another;
     * null if showFreeVipDialog failed.
     */
    private AlertDialog mFreeVipAlertDialog;

    private void showSubTipsDialog() {
        try {
            // Returns early unless AdTimeChecker reports 24 * 60 minutes, one day, elapsed for
            // key_sub_tips_time.
            if (!AdTimeChecker.isMinutesElapsed(24 * 60, "key_sub_tips_time")) {
                return;
            }
            if (App.getInstance().isSubscribed()) {
                // Subscribers get 10 tips added and a tap-to-dismiss notice anchored to the pager.
                PageManager.getInstance().addTipsCount(10);
                new TapDismissPopup(getActivity(), mPager).showPopup();
            } else {
                try {
                    // IS_FREE_OPEN defaults to true when unset, so non-subscribers see the free
                    // VIP dialog unless the flag was stored as false.
                    if (!App.getInstance().isSubscribed() && App.getInstance().getBoolean("IS_FREE_OPEN", true)) {
                        if (mFreeVipAlertDialog != null && mFreeVipAlertDialog.isShowing()) {
                            mFreeVipAlertDialog.dismiss();
                        }
                        mFreeVipAlertDialog = showFreeVipDialog(getActivity());
                        App.getInstance().getBoolean("IS_FREE_OPEN", false);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy unregisters it; both handlers below run on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels any OkGo request tagged with this fragment in getData.
        OkGo.getInstance().cancelTag(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PageListUpdatedEvent event) {
        try {
            HashMap<Integer, ArrayList<PageInfo>> data = PageManager.getInstance().pagesByCategory;
            if (!data.isEmpty()) {
                // Old list views are removed before the adapter is set again.
                mPager.removeAllViewsInLayout();
                mData.clear();
                mTitleList.clear();

                // The type-0 list is always first and gets no title entry. The hot list (type 333)
                // comes next, but only when pagesOnSale is non-empty.
                ColorCatListFragment newFg = new ColorCatListFragment();
                Bundle args = new Bundle();
                args.putInt("key_cat_type", 0);
                newFg.setArguments(args);
                mData.add(newFg);

                if (PageManager.getInstance().pagesOnSale != null && !PageManager.getInstance().pagesOnSale.isEmpty()) {
                    ColorCatListFragment hotFg = new ColorCatListFragment();
                    Bundle hotArgs = new Bundle();
                    hotArgs.putInt("key_cat_type", 333);
                    hotFg.setArguments(hotArgs);
                    mData.add(hotFg);
                    mTitleList.add(getCatNameById(333));
                }

                if (PageManager.getInstance().sortOrder != null) {
                    // sortOrder gives the tab order; types absent from the map are skipped, so a
                    // category with no pages gets no tab.
                    for (int i = 0; i < PageManager.getInstance().sortOrder.length; i++) {
                        int type = PageManager.getInstance().sortOrder[i];

                        if(data.containsKey(type)) {
                            ColorCatListFragment fg = new ColorCatListFragment();
                            Bundle catBundle = new Bundle();
                            catBundle.putInt("key_cat_type", type);
                            fg.setArguments(catBundle);
                            mData.add(fg);
                            String name = getCatNameById(type);
                            mTitleList.add(name);
                        }


                    }
                } else {
                    // Without sortOrder, tabs follow HashMap iteration order, which is
                    // unspecified.
                    for (Map.Entry<Integer, ArrayList<PageInfo>> item : data.entrySet()) {
                        int type = item.getKey();
                        ColorCatListFragment fg = new ColorCatListFragment();
                        Bundle catBundle = new Bundle();
                        catBundle.putInt("key_cat_type", type);
                        fg.setArguments(catBundle);
                        mData.add(fg);
                        String name = getCatNameById(type);

                        mTitleList.add(name);
                    }
                }

                // Setting the same adapter again makes the pager rebuild its pages, and the tabs
                // re-read their titles, from the new mData and mTitleList.
                mPager.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
        }
        // request the network banner list once the main category has more pages than the local list
        try {
            // Compares network and local page counts for category 0. For example, 120 network
            // pages against 80 local ones start the request, while equal counts do not.
            if (PageManager.getInstance().getLocalPages() != null && PageManager.getInstance().getNetworkPages(0) != null) {
                int localSize = PageManager.getInstance().getLocalPages().size();
                int netSize = PageManager.getInstance().getNetworkPages(0).size();
                if (netSize > localSize && !mInitBannerList) {
                    getData();
                    mInitBannerList = true;
                }
            }
        } catch (Exception e) {
            // On an exception getData still runs but the flag stays unset, so a later event may
            // request again.
            getData();
        }
        if (!mInitBanner) {
            // Posted to the pager's queue, so the dialog appears on a later main-thread turn,
            // after this handler and the adapter rebuild have finished.
            mPager.post(new Runnable() {
                @Override
                public void run() {
                    showSubTipsDialog();
                }
            });
            mInitBanner = true;
        }

    }

    /**
     * Every BannerListRefreshEvent asks for the banner list again, whatever mInitBannerList holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BannerListRefreshEvent event) {
        try {
            getData();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Serves the fragments stored in mData as they are; titles are offset by one because position
     * 0 has no entry in mTitleList.
     */
    private class CatPagerAdapter extends FragmentStatePagerAdapter {
        public CatPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mData.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return App.getAppContext().getResources().getString(R.string.tab_new);
            }


            try {
                // Positions past the end of mTitleList get an empty title. For example, with 4
                // fragments but 2 titles, position 3 reads index 2 and returns "".
                return mTitleList.get(position - 1);
            } catch (Exception e) {
                return "";
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view on every resume.
        AnalyticsHelper.trackScreen(App.getAppContext(), "imagelist", "HomeActivity");
    }

    /**
     * Shows a full-window dialog whose seekbar displays free credits from COUNT_KEY, capped at 3.
     * At 3 or more, the unlock row dismisses the dialog, shows the success popup and grants free
     * VIP; below 3, a hint text shows instead. The "more" text opens PayActivity. Returns the
     * shown dialog, or null when any step throws.
     */
    public AlertDialog showFreeVipDialog(Activity activity) {

        try {
            AlertDialog dialog;
            Context context = App.getAppContext();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            AlertDialog alertDialog = dialogBuilder.create();

            try {
                // The translucent theme is tried first; the plain builder is used if that
                // constructor is missing at runtime.
                dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent).create();
            } catch (NoSuchMethodError e) {
                dialog = new AlertDialog.Builder(activity).create();
            }

            LayoutInflater inflaterNoAds = LayoutInflater.from(context);
            View view = inflaterNoAds.inflate(R.layout.dialog_layout, null);

            // show() comes before setContentView, so the custom layout replaces the content the
            // dialog sets up when it is first shown.
            dialog.show();
            dialog.getWindow().setContentView(view);
            final AlertDialog shownDialog = dialog;

            ImageView iv_cancel = view.findViewById(R.id.iv_cancel);
            iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shownDialog.dismiss();

                }
            });

            LinearLayout unlockLayout = (LinearLayout) view.findViewById(R.id.container_for_bt_unlock);
            LinearLayout unlockTxtLayout = (LinearLayout) view.findViewById(R.id.signtext_container);
            // For example, freeCount 1 shows one of three steps and the hint text, while freeCount
            // 5 shows all three steps and the unlock row.
            int freeCount = App.getInstance().getInt("COUNT_KEY", 0);

            try {
                SeekBarWithNumber seekBarWithNumber = (SeekBarWithNumber) view.findViewById(R.id.credits_sb);
                if (freeCount >= 3) {
                    seekBarWithNumber.setDefaultSelected(3);
                } else {
                    seekBarWithNumber.setDefaultSelected(freeCount);
                }
                // the seekbar only displays progress
                seekBarWithNumber.setEnabled(false);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (freeCount >= 3) {
                unlockLayout.setVisibility(View.VISIBLE);
                unlockTxtLayout.setVisibility(View.GONE);

                unlockLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shownDialog.dismiss();
                        // The success popup is shown before the free VIP grant runs.
                        showSuccessDialog();
                        FreeVipManager.grantFreeVip();
                    }
                });

            } else {
                unlockTxtLayout.setVisibility(View.VISIBLE);
                unlockLayout.setVisibility(View.GONE);
            }
            TextView more_tv = view.findViewById(R.id.more_txt);
            more_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.startActivity(App.getAppContext(), PayActivity.class);
                    shownDialog.dismiss();
                }
            });


            return dialog;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private void showSuccessDialog() {
        try {
            // Adds 50 tips and shows a notice anchored to the pager; errors are printed, not
            // thrown.
            PageManager.getInstance().addTipsCount(50);
            new TapDismissNoticePopup(getActivity(), mPager).showPopup();

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }
}
