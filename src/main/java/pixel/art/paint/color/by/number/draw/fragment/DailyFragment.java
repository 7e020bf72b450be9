/*
 * Builds a screen with a featured-page banner above a two-column grid of pages, with one header
 * section per key of PageManager.pagesByMonth. getContentLayout runs initViews, which computes the
 * card size and creates the adapter, layout manager and spacing decoration. onResume then runs
 * initData, which binds the banner through initDaily and copies the month keys into the adapter.
 * Each grid cell is filled on demand from pagesByMonth and progressMap, and a tap is routed by
 * sale type, unlock state and progress. initViews must run before initData, because initData uses
 * mAdapter, and mItemSize must be set before the first view holder is created.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.sharp.LogUtil;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.truizlop.sectionedrecyclerview.SimpleSectionedAdapter;

import java.util.ArrayList;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.ad.AppOpenAdController;
import pixel.art.paint.color.by.number.draw.ad.FullAdManager;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.event.ThumbnailChangedEvent;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;
import pixel.art.paint.color.by.number.draw.util.IntentHelper;
import pixel.art.paint.color.by.number.draw.util.PathUtils;
import pixel.art.paint.color.by.number.draw.view.CirclePercentView;
import pixel.art.paint.color.by.number.draw.view.PageStartPopup;
import pixel.art.paint.color.by.number.draw.view.UnlockPopup;

/**
 * Shows the featured daily page in a banner above a two-column grid of pages grouped by the keys
 * of pagesByMonth. The banner is re-bound when a ThumbnailChangedEvent arrives or when the featured
 * page's active time changes between resumes.
 */
public class DailyFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private DailySectionAdapter mAdapter;
    /**
     * Side length in pixels of every square grid card; it is set in initViews and read in the
     * CountItemViewHolder constructor.
     */
    private int mItemSize;
    private int itemsCount;
    /**
     * Stays true until the first onResume loads data; onDestroyView sets it back so that a
     * recreated view gets loaded again.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Stays true until initData finds at least one month key, so every later resume retries while
     * the month map is empty or loading throws.
     */
    private boolean mNeedReload = true;
    private RelativeLayout emptyLayout;
    /**
     * Active time of the featured page at the last banner bind; it stays empty until initDaily
     * succeeds, and onResume compares against it only once it is non-empty.
     */
    private String infoDailyActiveTime = "";

    /**
     * The empty view and the banner root are looked up through the activity rather than this
     * fragment's view, so those IDs must exist in the activity's hierarchy. Any exception,
     * including a null adapter when initViews failed, is swallowed, and mNeedReload then stays
     * true.
     */
    private void initData() {
        try {
            Set<String> keys = PageManager.getInstance().pagesByMonth.keySet();
            emptyLayout = getActivity().findViewById(R.id.empty_layout);

            // With at least one key, the banner is bound, retries stop and the keys become
            // sections. With no keys, only the empty view is shown and the adapter keeps whatever
            // sections it had.
            if (keys != null && keys.size() != 0) {
                View view = getActivity().findViewById(R.id.fragment_first);
                initDaily(view);
                mNeedReload = false;
                emptyLayout.setVisibility(View.GONE);

                itemsCount = 0;


                // Sections follow the map's iteration order, and each section index later selects
                // the key whose page list fills it.
                ArrayList<String> strings = new ArrayList<>();
                for (String key : keys) {
                    strings.add(key);
                }
                LogUtil.i("Banner","Banner.list-size->"+strings.size());
                mAdapter.setSections(strings);
                mAdapter.notifyDataSetChanged();
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Two cards per row with three 12dp gaps (left edge, middle, right edge); if dpToPx returns 36
     * on a 1080 px wide screen, then 1080 - 108 = 972, and each card is 486 px square.
     */
    private void initViews(View view) {
        try {
            itemsCount = 0;
            int dim = getResources().getDisplayMetrics().widthPixels;
            dim -= ImageLoader.dpToPx(App.getAppContext(), 12) * 3;
            mItemSize = (int) (dim / 2f);

            mRecyclerView = view.findViewById(R.id.daily_list);
            mAdapter = new DailySectionAdapter();
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            // Headers span both columns and items take one, so every month section starts on a
            // fresh row.
            layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(mAdapter, layoutManager));
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(
                    new SpaceItemDecoration(layoutManager.getSpanCount(),
                            ImageLoader.dpToPx(App.getAppContext(), 12)));

            mRecyclerView.setAdapter(mAdapter);
        } catch (Throwable t) {
            t.printStackTrace();

        }
    }

    @Override
    public View getContentLayout(ViewGroup container) {
        View view = getLayoutInflater().inflate(R.layout.fragment_daily, null);
        initViews(view);
        return view;
    }

    /**
     * Maps the strings "1" through "12" to localized month names; anything else, including a
     * zero-padded "07", gives an empty string, and a null argument makes the string switch throw a
     * NullPointerException.
     */
    public String getMonthString(String m) {

        String res="";
        switch (m){
            case "1":
                res= getResources().getString(R.string.january);
                break;
            case "2":
                res= getResources().getString(R.string.february);
                break;
            case "3":
                res= getResources().getString(R.string.march);
                break;
            case "4":
                res= getResources().getString(R.string.april);
                break;
            case "5":
                res= getResources().getString(R.string.may);
                break;
            case "6":
                res= getResources().getString(R.string.june);
                break;
            case "7":
                res= getResources().getString(R.string.july);
                break;
            case "8":
                res= getResources().getString(R.string.august);
                break;
            case "9":
                res= getResources().getString(R.string.september);
                break;
            case "10":
                res= getResources().getString(R.string.october);
                break;
            case "11":
                res= getResources().getString(R.string.november);
                break;
            case "12":
                res= getResources().getString(R.string.december);
                break;
        }
        return res;
    }

    /**
     * Stores the featured page's active time for onResume's change check, loads its thumbnail and
     * shows the day followed by the month name, e.g. mDay "5" with mMonth "3" gives "5, " plus the
     * March string. All three banner views share one listener that opens ColorPaintActivity
     * directly, with no sale-type branch. If anything throws, such as a null featured page, the
     * stack trace is printed and the previous active time is kept.
     */
    public void initDaily(View view) {
        try {
            final PageInfo page = PageManager.getInstance().getFeaturedPage();
            infoDailyActiveTime=page.getActiveTime();

            CoordinatorLayout daily_layout = view.findViewById(R.id.daily_layout);
            daily_layout.setVisibility(View.VISIBLE);
            ImageView bgImage = view.findViewById(R.id.day_bg_image);
            TextView dateText = view.findViewById(R.id.date_text);
            RelativeLayout rlBanner=view.findViewById(R.id.rl_banner);

            LogUtil.i("Image","Image::url-->"+page.thumbnailUrl);
            ImageLoader.loadThumbnailForFragment(page, DailyFragment.this, bgImage);
            dateText.setText(page.mDay+", "+ getMonthString(page.mMonth));

            // The listener captures the page object as it was at bind time; a later bind replaces
            // the listeners on all three views.
            View.OnClickListener clickListener  = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    App.getInstance().currentPageName = page.name;
                    ColorPaintActivity.startActivity(page.imageUrl, page.name, page.isFromCache, false);
                }
            };
            bgImage.setOnClickListener(clickListener);
            rlBanner.setOnClickListener(clickListener);
            dateText.setOnClickListener(clickListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes onMessageEvent, which refreshes the grid and the banner, until onDestroy.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Forces the next onResume to reload, because the new view's adapter starts with no sections.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsFirstLoad = true;
    }


    /**
     * Runs on the main thread; it redraws every grid cell first, so thumbnails and badges refresh,
     * and then rebinds the banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThumbnailChangedEvent event) {
        mAdapter.notifyDataSetChanged();
        try {
            View view = getActivity().findViewById(R.id.fragment_first);
            initDaily(view);
        } catch (Throwable t) {
            t.printStackTrace();

        }
    }


    /**
     * The initial load or retry runs first, and the featured page's active time is checked
     * afterwards. Example: if the banner was bound with time "A" and the featured page now reports
     * "B", initData rebinds everything and the stored time becomes "B".
     */
    @Override
    public void onResume() {
        LogUtil.i("image", "image::daily-->resume!");
        super.onResume();
        if (mIsFirstLoad) {
            initData();
            mIsFirstLoad = false;
        } else if (mNeedReload) {
            initData();
        }
        try {
            String activeTime = PageManager.getInstance().getFeaturedPage().getActiveTime();
            if (activeTime != null && !activeTime.equals("")) {

                // A reload happens only when both times are non-empty and differ, so the first
                // bind after a failed initDaily never triggers one here.
                if (infoDailyActiveTime != null && !infoDailyActiveTime.equals("")&&!activeTime.equals(infoDailyActiveTime)) {
                    initData();

                    infoDailyActiveTime =activeTime;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The pending ad is shown only when showFullAdOnOpen returns true for this activity; failures
     * are printed and never reach the click handler that called this.
     */
    public void showFullAd(){
        try {
            if(FullAdManager.getInstance().showFullAdOnOpen(getActivity())){
                FullAdManager.getInstance().showPendingFullAd(getActivity());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Glue between {@link SectionedRecyclerViewAdapter} and {@link GridLayoutManager} to get span sizes
     */
    public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        protected SectionedRecyclerViewAdapter<?, ?, ?> adapter = null;
        protected GridLayoutManager layoutManager = null;

        public SectionedSpanSizeLookup(SectionedRecyclerViewAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }

        /**
         * Header and footer positions take the full span count (2 here), and every page cell takes
         * 1.
         */
        @Override
        public int getSpanSize(int position) {
            if (adapter.isSectionHeaderPosition(position) || adapter.isSectionFooterPosition(position)) {
                return layoutManager.getSpanCount();
            }
            return 1;
        }
    }

    public class CountItemViewHolder extends RecyclerView.ViewHolder {

        CardView root;
        ImageView image;
        ImageView imageAd;
        ImageView ivComplete;
        ImageView ivNew;
        TextView textView;
        TextView textNumber;
        TextView dateNumber;
        CirclePercentView progressBar;

        /**
         * Forces the card to a centered mItemSize × mItemSize square, so the card size is fixed by
         * initViews and not by the item layout.
         */
        public CountItemViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            imageAd = itemView.findViewById(R.id.iv_ad);
            textView = itemView.findViewById(R.id.text);
            textNumber=itemView.findViewById(R.id.text_number);
            dateNumber=itemView.findViewById(R.id.date_number);
            progressBar = itemView.findViewById(R.id.circle_loading);
            ivComplete = itemView.findViewById(R.id.iv_complete);
            ivNew = itemView.findViewById(R.id.iv_new_daily);
            root = itemView.findViewById(R.id.card);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mItemSize, mItemSize, Gravity.CENTER);
            root.setLayoutParams(layoutParams);
        }
    }

    public class CountHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public CountHeaderViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.date_text);


        }
    }

    public class CountFooterViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public CountFooterViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.ad_text);
        }
    }


    /**
     * Holds the month keys as sections; within a section, the item position is an index into that
     * key's list in pagesByMonth.
     */
    private class DailySectionAdapter extends SimpleSectionedAdapter<CountItemViewHolder> {

        public ArrayList<String> sections=new ArrayList<>();

        @Override
        protected void onBindItemViewHolder(CountItemViewHolder holder, int section, final int position) {
            // The position here is relative to the section, not the adapter; if the key has no
            // list, the get call throws before the try block.
            String monthKey=sections.get(section);
            final PageInfo page = PageManager.getInstance().pagesByMonth.get(monthKey).get(position);

            try {
                // The section-relative index is written as text because SpaceItemDecoration parses
                // it back to choose left or right spacing, so it must stay a plain integer.
                holder.textNumber.setText(position+"");
                holder.dateNumber.setText(page.mDay);
                // Page names appear under the cards only when LogUtil.debug is on.
                if (LogUtil.debug) {
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText(page.name);
                } else {
                    holder.textView.setVisibility(View.GONE);
                }
                ImageLoader.loadThumbnailForFragment(page, DailyFragment.this, holder.image);


                final boolean unlocked = PageManager.isUnlocked(page.name);

                // Badge rules: a sale type 1 page that is locked while the user is not subscribed
                // gets the unlock icon, a sale type 2 page gets the paid icon regardless of
                // subscription, and every other page shows no badge.
                if ((page.saleType == 1) && !unlocked && !App.getInstance().isSubscribed()) {
                    holder.imageAd.setVisibility(View.VISIBLE);
                    holder.imageAd.setImageResource(R.drawable.ad_unlock_nor);
                } else if (page.saleType == 2) {
                    holder.imageAd.setVisibility(View.VISIBLE);
                    holder.imageAd.setImageResource(R.drawable.ad_paid_nor);
                } else {
                    holder.imageAd.setVisibility(View.GONE);

                }

                // A page in progressMap is treated as started and shows either a progress ring
                // below 100 or a completion mark at 100 and above. A page not in the map may show
                // the new mark when its active time falls within a day.
                try {
                    if (PageManager.getInstance().progressMap != null
                            && PageManager.getInstance().progressMap.containsKey(page.name)) {
                        int progress;
                        try {
                            // If the stored value is null, unboxing throws, and the page is shown
                            // as 0 percent.
                            progress = PageManager.getInstance().progressMap.get(page.name);

                        } catch (Exception ignored) {
                            progress = 0;
                        }
                        if (progress < 100) {
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.setPercentage(progress);
                            holder.ivComplete.setVisibility(View.GONE);
                            holder.ivNew.setVisibility(View.GONE);
                        } else {
                            holder.ivComplete.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.ivNew.setVisibility(View.GONE);
                        }
                        // For a paid page with a recorded progress of zero or more, the paid badge
                        // set above is hidden again.
                        if (page.saleType == 2 && progress >= 0) {
                            holder.imageAd.setVisibility(View.GONE);
                        }
                    } else {
                        boolean isNewDaily = (page.activeTime != null) && PageManager.getInstance().isWithinDay(PathUtils.parseDateToMillis(page.activeTime));
                        if(isNewDaily) {
                            holder.ivNew.setVisibility(View.VISIBLE);
                        }else{
                            holder.ivNew.setVisibility(View.GONE);
                        }
                        holder.progressBar.setVisibility(View.GONE);
                        holder.ivComplete.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
                // Tap routing: a locked sale type 1 page opens UnlockPopup and logs an analytics
                // click. A sale type 2 page for a user who is not subscribed opens directly if
                // started, or otherwise shows PageStartPopup when ads are disabled and PayActivity
                // when they are not. Every other page opens directly. Direct opens are followed by
                // showFullAd. The unlocked flag is the value read at bind time. Taps are ignored
                // while an app-open ad is showing.
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (AppOpenAdController.getInstance().adShowed) return;
                        // -1 means the page has not been started yet
                        int finalProgress = -1;
                        try {
                            if (PageManager.getInstance().progressMap != null
                                    && PageManager.getInstance().progressMap.containsKey(page.name)) {
                                finalProgress = PageManager.getInstance().progressMap.get(page.name);
                            }
                        } catch (Exception ignored) {
                        }
                        LogUtil.i("jdoe", " finalProgress=" + finalProgress);
                        App.getInstance().currentPageName = page.name;
                        if ((page.saleType == 1) && !unlocked && !App.getInstance().isSubscribed()) {
                            new UnlockPopup(getActivity(), view, page).showPopup();
                            AnalyticsHelper.trackClick(App.getAppContext(), "reward_unlock_show");
                        } else if (page.saleType == 2 && !App.getInstance().isSubscribed()) {
                            if (finalProgress >= 0) {
                                ColorPaintActivity.startActivity(page.imageUrl, page.name, page.isFromCache, false);
                                showFullAd();
                            } else {
                                if (App.getInstance().isAdDisabled()) {
                                    new PageStartPopup(getActivity(), view, page, false).showPopup();
                                } else {
                                    IntentHelper.startActivity(App.getAppContext(), PayActivity.class);
                                }
                            }
                        } else {
                            ColorPaintActivity.startActivity(page.imageUrl, page.name, page.isFromCache, false);
                            showFullAd();
                        }
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        protected CountItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            getLayoutInflater();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_daily_item, parent, false);
            return new CountItemViewHolder(view);
        }

        /**
         * A null or empty list leaves the current sections unchanged.
         */
        public void setSections(ArrayList<String> sec) {
            if(sec!=null&&sec.size()>0){
                sections.clear();
                sections.addAll(sec);
            }
        }

        /**
         * A missing or empty list for the key, or any exception, gives 0 items for that section.
         */
        @Override
        protected int getItemCountForSection(int section) {
            int result = 0;
            try {
                String monthKey=sections.get(section);

                ArrayList<PageInfo> monthArray=PageManager.getInstance().pagesByMonth.get(monthKey);
                if( monthArray!=null&&monthArray.size()>0){
                    result=monthArray.size();
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }

            return result;
        }

        /**
         * The key is split on "-" and must have exactly two parts, and the second part picks the
         * month name. For example, a key whose second part is "7" gives the July string, while any
         * other shape gives an empty title.
         */
        @Override
        protected String getSectionHeaderTitle(int sectionPosition) {
            String result="";
            String sectionStr=sections.get(sectionPosition);
            String[] splitStr=sectionStr.split("-");
            if(splitStr!=null&&splitStr.length==2){
             result=getMonthString(splitStr[1]);
            }

            return result;
        }

        @Override
        protected int getSectionCount() {
            return sections.size();
        }

        @Override
        protected boolean hasFooterInSection(int section) {
            return false;
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int count;
        private int space;

        public SpaceItemDecoration(int count, int space) {
            this.space = space;
            this.count = count;
        }

        /**
         * Column spacing is chosen from the section-relative number in text_number rather than the
         * adapter position, because headers shift adapter positions. If the view has no
         * text_number child or its text is not an integer, the exception is caught and the offsets
         * are left as they were.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            try {
                String viewStr=view.toString();
                TextView textNumber=view.findViewById(R.id.text_number);
                int itemNum=Integer.parseInt(textNumber.getText().toString());
                LogUtil.i("banner","banner::-itemsCount-->"+view.toString()+"--"+itemNum+"--position-->"+parent.getChildAdapterPosition(view));
                itemsCount=itemsCount+1;
                // Views whose toString contains "android.widget.LinearLayout" get only a left
                // inset of the full space.
                if(viewStr.indexOf("android.widget.LinearLayout")>-1) {
                    outRect.left = space;
                    outRect.right = 0;
                    itemsCount=0;
                }else if (itemNum % 2 == 1) {
                    // odd item number
                    outRect.left = space / 2;
                    outRect.right = 0;
                } else {
                    // even item number
                    outRect.left = space;
                    outRect.right = space / 2;
                }

                // Every view from adapter position 1 onward gets a 12dp bottom gap; the view at
                // position 0 gets none.
                if (parent.getChildAdapterPosition(view) >= 1) {
                    outRect.bottom = ImageLoader.dpToPx(App.getAppContext(), 12);
                    LogUtil.i("banner","banner::-itemsCount--position-->"+parent.getChildAdapterPosition(view));
                } else {
                    outRect.bottom = 0;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
