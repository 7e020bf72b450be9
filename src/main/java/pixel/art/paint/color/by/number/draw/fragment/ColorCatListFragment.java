/*
 * Shows a two-column grid of picture pages for one category type, read from the fragment
 * arguments, and sends taps to the painting screen, an unlock popup or the purchase screen. The
 * type decides which PageManager list fills the adapter. The list loads on the first resume after
 * each view creation and reloads on every PageListUpdatedEvent. A tap stores the chosen page in
 * mCurrentPageInfo and App.currentPageName. Reward-ad events from EventBus then show or close a
 * loading dialog, unlock that page and open it once the ad closes, but only while
 * App.currentCatType matches this fragment's type and App.currentPageIndex is 0.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pixplicity.sharp.LogUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.ad.AppOpenAdController;
import pixel.art.paint.color.by.number.draw.ad.FullAdManager;
import pixel.art.paint.color.by.number.draw.ad.preload.AdmobRewardManager;
import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.event.PageListUpdatedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardedInterstitialImpressionEvent;
import pixel.art.paint.color.by.number.draw.event.RewardedInterstitialClosedEvent;
import pixel.art.paint.color.by.number.draw.event.ThumbnailChangedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdClosedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdRewardedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadFailedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardedInterstitialRewardedEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdShownEvent;
import pixel.art.paint.color.by.number.draw.event.RewardAdLoadingEvent;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.refresh.PurchaseEvent;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;
import pixel.art.paint.color.by.number.draw.util.IntentHelper;
import pixel.art.paint.color.by.number.draw.util.PathUtils;
import pixel.art.paint.color.by.number.draw.util.ToastManager;
import pixel.art.paint.color.by.number.draw.view.CirclePercentView;
import pixel.art.paint.color.by.number.draw.view.PageStartPopup;
import pixel.art.paint.color.by.number.draw.view.UnlockPopup;

public class ColorCatListFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private PageAdapter mAdapter;
    /**
     * Holds the list PageManager returned, which can be the very object PageManager keeps. The
     * adapter copies it, so reassigning this field does not change the grid until setItems runs.
     */
    private ArrayList<PageInfo> mImageList = new ArrayList<>();
    /**
     * Pixel width and height of each square card. It is set in initViews before the adapter
     * exists, because PageViewHolder reads it.
     */
    private int mItemSize;
    /**
     * Category type from the argument key key_cat_type, default 0. Types 0, -1 and 333 each pick
     * their own PageManager source; any other value is used as a key into pagesByCategory.
     */
    private int mCatType;
    /**
     * Inflated once and kept for the fragment's whole life, so getContentLayout can return the
     * same view after the fragment's view has been destroyed.
     */
    private View contentView;
    /**
     * True until onResume loads data. onDestroyView sets it back so that the next view creation
     * reloads the list.
     */
    private boolean mIsFirstLoad = true;

    /**
     * Page tapped last. The two ad-closed handlers open it once App.currentPageName is unlocked.
     */
    public PageInfo mCurrentPageInfo;
    /**
     * Progress dialog shown while a reward ad loads. The loaded and failed handlers close it, and
     * so does onDestroy.
     */
    private MaterialDialog mLoadingDialog;


    /**
     * Picks the source list by mCatType, then hides the progress bar. For type -1, any exception
     * keeps the previous list, which is empty on first load. For other non-zero types, a missing
     * category list falls back to getNetworkPages. A null or empty result leaves the adapter's
     * items unchanged, because setItems ignores it.
     */
    private void initData() {
        if (mCatType == 0) {
            mImageList = PageManager.getInstance().getNetworkPages(mCatType);
        } else if (mCatType == -1) {
            try {
                mImageList = PageManager.getInstance().getPagesByKey(App.getInstance().banner.type);
            } catch (Exception e) {

            }
        } else {
            if (mCatType == 333) {
                mImageList = PageManager.getInstance().pagesOnSale;
            } else {
                mImageList = PageManager.getInstance().pagesByCategory.get(mCatType);
            }
            if (mImageList == null) {
                mImageList = PageManager.getInstance().getNetworkPages(mCatType);
            }
        }

        mAdapter.setItems(mImageList);
        mProgressBar.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sizes the square cards so that two columns plus three spacing gaps fill the screen width.
     * Example: a 1080 px screen with 36 px spacing gives 108 px of spacing and (1080 - 108) / 2 =
     * 486 px per card.
     */
    private void initViews(View contentView) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int spacingPx = ImageLoader.dpToPx(App.getAppContext(), 12.0F);
        int spanCount = 2;
        // Spacing on both outer edges plus between the columns
        int totalSpacing = spacingPx * (spanCount + 1);
        // Float division, then truncation, so an odd leftover pixel is dropped. Example: (1081 -
        // 108) / 2 = 486.5 becomes 486.
        int columnWidth = (int) ((screenWidth - totalSpacing) / (float) spanCount);
        mItemSize = columnWidth;

        mRecyclerView = contentView.findViewById(R.id.recycler);
        mProgressBar = contentView.findViewById(R.id.progress_bar);
        mRecyclerView.setLayoutManager(new GridLayoutManager(App.getAppContext(), spanCount));
        // includeEdge is true so that the decoration adds the same three gaps counted in
        // totalSpacing: left edge, middle and right edge.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacingPx, true));
        mAdapter = new PageAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public View getContentLayout(ViewGroup container) {
        // The first call inflates and sets up the views. Later calls return the cached view with
        // its adapter and scroll state kept.
        if (contentView == null) {
            contentView = getLayoutInflater().inflate(R.layout.fragment_cat_list, container, false);
            initViews(contentView);
        } else {
            // The cached view may still sit in its old parent. A view that has a parent can't be
            // added to another container, so every child of that parent is removed first.
            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
        }
        return contentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the fragment's whole life, not just its view's, so handlers can run while
        // no view is attached. onDestroy unregisters.
        EventBus.getDefault().register(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mCatType = arguments.getInt("key_cat_type", 0);
            LogUtil.i("jdoe", " cat list fragment type==>>" + mCatType);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog can't be cancelled by the user, so it is closed here if it is still
        // showing when the fragment goes away.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes the next onResume call initData, which refills the reused content view.
        mIsFirstLoad = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PageListUpdatedEvent event) {
        if (mCatType == -1) {
            return;
        }

        if (mCatType == 0) {
            mImageList = PageManager.getInstance().getNetworkPages(mCatType);
        } else {
            if (mCatType == 333) {
                mImageList = PageManager.getInstance().pagesOnSale;
            } else {
                mImageList = PageManager.getInstance().pagesByCategory.get(mCatType);
            }
            if (mImageList == null) {
                mImageList = PageManager.getInstance().getNetworkPages(mCatType);
            }
        }
        mAdapter.setItems(mImageList);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data loads once per view creation, not on every resume. Returning from the painting
        // screen does not reload the list.
        if (mIsFirstLoad) {
            initData();
            mIsFirstLoad = false;
        }
        // The event handlers below act only when currentCatType equals mCatType. Only the fragment
        // resumed most recently responds, and then only while currentPageIndex is 0.
        App.getInstance().currentCatType = mCatType;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Shows the pending full-screen ad only when showFullAdOnOpen returns true. Any Throwable is
     * printed and swallowed, so the navigation that called this has already happened and is not
     * undone.
     */
    public void showFullAd() {
        try {
            if (FullAdManager.getInstance().showFullAdOnOpen(getActivity())) {
                FullAdManager.getInstance().showPendingFullAd(getActivity());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThumbnailChangedEvent meta) {
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PurchaseEvent event) {
        mAdapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdLoadedEvent event) {
        if (App.getInstance().currentCatType != mCatType) {
            return;
        }

        if (App.getInstance().currentPageIndex != 0) {
            return;
        }

        LogUtil.i("jdoe", " RewardAdLoadEvent ==" + event.adType);
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            AppOpenAdController.getInstance().showAppOpenAdAlternating(getActivity());
            mLoadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdLoadFailedEvent event) {
        if (App.getInstance().currentCatType != mCatType) {
            return;
        }

        if (App.getInstance().currentPageIndex != 0) {
            return;
        }

        LogUtil.i("jdoe", " RewardAdLoadFailedEvent ==" + event.adType);
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.toast_ads_not_available), 100);
            mLoadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdShownEvent event) {
        if (App.getInstance().currentCatType != mCatType) {
            return;
        }

        if (App.getInstance().currentPageIndex != 0) {
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdRewardedEvent event) {
        if (App.getInstance().currentCatType != mCatType) {
            return;
        }

        if (App.getInstance().currentPageIndex != 0) {
            return;
        }

        LogUtil.i("jdoe", " RewardAdRewardedEvent ==" + event.adType);
        // Unlocks the page recorded in currentPageName only when the event value matches adType.
        if (AppOpenAdController.getInstance().adType == event.adType) {
            PageManager.setUnlocked(App.getInstance().currentPageName, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardedInterstitialImpressionEvent event) {
        if (App.getInstance().currentCatType != mCatType) {
            return;
        }

        if (App.getInstance().currentPageIndex != 0) {
            return;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardedInterstitialRewardedEvent event) {
        if (App.getInstance().currentCatType != mCatType) {
            return;
        }

        if (App.getInstance().currentPageIndex != 0) {
            return;
        }
        // Unlocks the page recorded in currentPageName with no further check.
        PageManager.setUnlocked(App.getInstance().currentPageName, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardedInterstitialClosedEvent event) {
        if (App.getInstance().currentCatType != mCatType) {
            return;
        }

        if (App.getInstance().currentPageIndex != 0) {
            return;
        }

        try {
            if (mCurrentPageInfo != null && PageManager.isUnlocked(App.getInstance().currentPageName)) {
                App.getInstance().currentPageName = mCurrentPageInfo.name;
                // The last argument is true only for type -1, the same flag every launch in this
                // class passes.
                ColorPaintActivity.startActivity(mCurrentPageInfo.imageUrl,
                        mCurrentPageInfo.name,
                        mCurrentPageInfo.isFromCache,
                        mCatType == -1
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdClosedEvent event) {
        if (App.getInstance().currentCatType != mCatType) {
            return;
        }

        if (App.getInstance().currentPageIndex != 0) {
            return;
        }

        LogUtil.i("jdoe", " RewardAdClosedEvent ==" + event.adType);

        try {
            if (AppOpenAdController.getInstance().adType == event.adType) {
                if (mCurrentPageInfo != null && PageManager.isUnlocked(App.getInstance().currentPageName)) {
                    App.getInstance().currentPageName = mCurrentPageInfo.name;
                    ColorPaintActivity.startActivity(mCurrentPageInfo.imageUrl,
                            mCurrentPageInfo.name,
                            mCurrentPageInfo.isFromCache,
                            mCatType == -1
                    );
                }
            }
        } catch (Exception e) {
            // Failures while opening the page are printed, so the ad reloads and the rebind below
            // still run.
            e.printStackTrace();
        }

        AppOpenAdController.getInstance().loadAppOpenAd(getActivity());
        if (!AdmobRewardManager.getInstance(App.getAppContext()).isReady() && App.getInstance().shouldShowRewardAd()) {
            AdmobRewardManager.getInstance(App.getAppContext()).loadAd();
        }

        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RewardAdLoadingEvent event) {
        if (App.getInstance().currentCatType != mCatType) {
            return;
        }

        if (App.getInstance().currentPageIndex != 0) {
            return;
        }


        LogUtil.i("jdoe", " RewardAdLoadingEvent ==");

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new MaterialDialog.Builder(getActivity())
                .progress(true, 0)
                .content(R.string.loading_ads)
                .autoDismiss(false)
                .cancelable(false)
                .build();
        showDialog(mLoadingDialog);
    }

    /**
     * Shows the dialog only when the host activity has a window, then hands that activity window,
     * not the dialog's, to ImageLoader.setupWindow after showing.
     */
    private void showDialog(Dialog dialog) {
        Window window = getActivity().getWindow();
        if (window == null) {
            return;
        }

        dialog.show();
        ImageLoader.setupWindow(window);
    }


    /**
     * Keeps its own copy of the page list. Callers must call notifyDataSetChanged after setItems.
     */
    private class PageAdapter extends RecyclerView.Adapter<PageViewHolder> {
        public ArrayList<PageInfo> items = new ArrayList<>();

        /**
         * Binds one card: title in debug builds only, thumbnail, badge, progress or time marker,
         * and a click listener that captures the unlock state read during this bind.
         */
        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            PageInfo pageInfo = items.get(position);

            if (LogUtil.debug) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(pageInfo.name);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }

            ImageLoader.loadThumbnailForFragment(pageInfo, ColorCatListFragment.this, holder.thumbnailView);

            // Read at bind time and captured by the click listener below. The card must be rebound
            // after an unlock for its taps to see the change.
            boolean unlocked = PageManager.isUnlocked(pageInfo.name);
            // saleType 1 shows icon_reward until the page is unlocked or the user subscribes.
            // saleType 2 shows icon_sale even for subscribers, though a started page hides it
            // further down. Any other value hides the badge.
            if (pageInfo.saleType == 1 && !unlocked && !App.getInstance().isSubscribed()) {
                holder.saleBadgeView.setVisibility(View.VISIBLE);
                holder.saleBadgeView.setImageResource(R.drawable.icon_reward);
            } else if (pageInfo.saleType == 2) {
                holder.saleBadgeView.setVisibility(View.VISIBLE);
                holder.saleBadgeView.setImageResource(R.drawable.icon_sale);
            } else {
                holder.saleBadgeView.setVisibility(View.GONE);
            }

            try {
                // A progress entry means the page has been started. Below 100 shows the percentage
                // ring; 100 or more shows the done icon. Example: 40 shows a 40% ring, 100 shows
                // done, and either way the time icon is hidden.
                if (PageManager.getInstance().progressMap != null && PageManager.getInstance().progressMap.containsKey(pageInfo.name)) {
                    int progress = 0;
                    // If reading the entry throws, progress stays 0 and the card shows a 0% ring.
                    try {
                        progress = PageManager.getInstance().progressMap.get(pageInfo.name);
                    } catch (Exception e) {
                    }

                    if (progress < 100) {
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setPercentage(progress);
                        holder.doneIconView.setVisibility(View.GONE);
                        holder.timeIconView.setVisibility(View.GONE);
                    } else {
                        holder.doneIconView.setVisibility(View.VISIBLE);
                        holder.progressView.setVisibility(View.GONE);
                        holder.timeIconView.setVisibility(View.GONE);
                    }

                    // Any non-negative entry hides the sale badge set above, so a started sale
                    // page shows only its progress.
                    if (pageInfo.saleType == 2 && progress >= 0) {
                        holder.saleBadgeView.setVisibility(View.GONE);
                    }
                } else {
                    // With no progress entry, the time icon appears only when activeTime parses to
                    // a time that isWithinDay accepts. An exception here skips the rest of the
                    // visibility updates for this card.
                    if (pageInfo.activeTime != null) {
                        if (PageManager.getInstance().isWithinDay(PathUtils.parseDateToMillis(pageInfo.activeTime))) {
                            holder.timeIconView.setVisibility(View.VISIBLE);
                        } else {
                            holder.timeIconView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.timeIconView.setVisibility(View.GONE);
                    }

                    holder.progressView.setVisibility(View.GONE);
                    holder.doneIconView.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while the app-open ad is marked as showing.
                    if (AppOpenAdController.getInstance().adShowed) {
                        return;
                    }

                    // -1 marks a page with no progress entry, or one whose entry could not be
                    // read. 0 or more means the page has been started.
                    int finalProgress = -1;
                    try {
                        if (PageManager.getInstance().progressMap != null && PageManager.getInstance().progressMap.containsKey(pageInfo.name)) {
                            finalProgress = PageManager.getInstance().progressMap.get(pageInfo.name);
                        }
                    } catch (Exception e) {
                        finalProgress = -1;
                    }

                    LogUtil.i("jdoe", " finalProgress=" + finalProgress);
                    // Both are set before branching, so the ad handlers know which page to unlock
                    // and open after a reward.
                    App.getInstance().currentPageName = pageInfo.name;
                    mCurrentPageInfo = pageInfo;
                    // A locked reward page shows the unlock popup. A sale page without a
                    // subscription opens if started; if not started, it shows PageStartPopup when
                    // ads are disabled and the purchase screen otherwise. Every other case opens
                    // the page and then may show a full-screen ad.
                    if (pageInfo.saleType == 1 && !unlocked && !App.getInstance().isSubscribed()) {
                        UnlockPopup popup = new UnlockPopup(getActivity(), v, pageInfo);
                        popup.showPopup();
                        AnalyticsHelper.trackClick(App.getAppContext(), "reward_unlock_show");
                    } else if (pageInfo.saleType == 2 && !App.getInstance().isSubscribed()) {
                        if (finalProgress >= 0) {
                            ColorPaintActivity.startActivity(pageInfo.imageUrl,
                                    pageInfo.name,
                                    pageInfo.isFromCache,
                                    mCatType == -1
                            );
                            showFullAd();
                        } else {
                            if (App.getInstance().isAdDisabled()) {
                                PageStartPopup popup = new PageStartPopup(getActivity(), v, pageInfo, mCatType == -1);
                                popup.showPopup();
                            } else {
                                IntentHelper.startActivity(App.getAppContext(), PayActivity.class);
                            }
                        }
                    } else {
                        ColorPaintActivity.startActivity(pageInfo.imageUrl,
                                pageInfo.name,
                                pageInfo.isFromCache,
                                mCatType == -1
                        );
                        showFullAd();
                    }
                }
            });
        }

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(App.getAppContext()).inflate(R.layout.item_page, parent, false);
            return new PageViewHolder(view);
        }

        /**
         * Null or empty input is ignored, so the earlier items stay and a filled grid never
         * becomes empty through this method.
         */
        public void setItems(ArrayList<PageInfo> list) {
            if (list != null && list.size() > 0) {
                items.clear();
                items.addAll(list);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class PageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView titleView;
        CirclePercentView progressView;
        CardView cardView;
        ImageView saleBadgeView;
        ImageView doneIconView;
        ImageView timeIconView;

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.image);
            saleBadgeView = itemView.findViewById(R.id.sale);
            titleView = itemView.findViewById(R.id.title);
            progressView = itemView.findViewById(R.id.progress);
            doneIconView = itemView.findViewById(R.id.done);
            timeIconView = itemView.findViewById(R.id.time);
            cardView = itemView.findViewById(R.id.card_view);
            // Forces each card to a square of mItemSize by mItemSize, replacing whatever size
            // item_page gives it.
            cardView.setLayoutParams(new FrameLayout.LayoutParams(mItemSize, mItemSize));
        }
    }

    /**
     * Splits the spacing so that every column gets the same total horizontal inset, which keeps
     * all cards the same width.
     */
    private class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // Example with spanCount 2 and spacing 36: column 0 gets left 36 and right 18, and
            // column 1 gets left 18 and right 36. The outer edges are 36 and the gap between cards
            // is 18 + 18 = 36. The first row also gets a top of 36, and every item gets a bottom
            // of 36.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0 gets left 0 and right 18, column 1 gets left 18 and
                // right 0, and only rows after the first get a top gap.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
