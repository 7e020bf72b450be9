/*
 * Lists in-progress pictures in a two-column grid of square cards. Each onResume starts a
 * LoadPagesTask, which reads all saved progress off the main thread, keeps only pictures that are
 * neither flagged completed nor at 100 in PageManager's progressMap, and hands them to
 * ImageAdapter in onPostExecute. ImageAdapter draws each card's thumbnail and current percentage
 * from that same progressMap. A click opens the paint screen and then may show a full-screen ad.
 * While the fragment is started it listens on EventBus for ThumbnailChangedEvent and rebinds every
 * card.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.ad.AppOpenAdController;
import pixel.art.paint.color.by.number.draw.ad.FullAdManager;
import pixel.art.paint.color.by.number.draw.bean.ImageProgressInfo;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.event.ThumbnailChangedEvent;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.manager.ProgressRepository;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;
import pixel.art.paint.color.by.number.draw.util.PathUtils;
import pixel.art.paint.color.by.number.draw.view.CirclePercentView;

public class WorkProgressFragment extends BaseFragment {
    /**
     * Reattached to the RecyclerView after every load; holds its own copy of the pages.
     */
    private ImageAdapter mAdapter;
    /**
     * Result of the last load. onPostExecute replaces its contents and setItems then copies them,
     * so the adapter never holds this same list object.
     */
    private ArrayList<PageInfo> mImageList = new ArrayList<>();
    /**
     * Side of each square card in pixels, computed in initViews and read by every ImageViewHolder.
     */
    private int mItemSize;
    private ProgressBar mProgress;
    private RecyclerView mRecyclerView;
    private ProgressRepository mProgressRepository;
    /**
     * Last load task, kept so initData can tell whether a load is still running.
     */
    private LoadPagesTask mTask;

    private void initData() {
        this.mProgressRepository = new ProgressRepository();
        // An AsyncTask can execute only once, so a fresh task is made for the first load and for
        // each later one. A task still RUNNING is left alone and the call returns, so loads never
        // overlap.
        if (this.mTask == null) {
            this.mTask = new LoadPagesTask();
        } else if (this.mTask.getStatus() != AsyncTask.Status.RUNNING) {
            this.mTask = new LoadPagesTask();
        } else {
            return;
        }
        this.mTask.execute();
    }

    @Override
    public View getContentLayout(ViewGroup viewGroup) {
        // The layout must contain progress_bar and recycler_view, which initViews looks up.
        View inflate = getLayoutInflater().inflate(R.layout.fragment_saved_work, null);
        initViews(inflate);
        return inflate;
    }

    private void initViews(View root) {
        this.mProgress = root.findViewById(R.id.progress_bar);
        // Two columns with three 12 dp gaps (left edge, middle, right edge). For example, a 1080
        // px wide screen where 12 dp is 36 px gives (1080 - 108) / 2 = 486 px per card. This must
        // run before any holder is created, because ImageViewHolder sizes its card from it.
        this.mItemSize = (int) ((getResources().getDisplayMetrics().widthPixels - ImageLoader.dpToPx(App.getAppContext(), 12.0f) * 3) / 2.0f);
        this.mRecyclerView = root.findViewById(R.id.recycler_view);
        this.mRecyclerView.setLayoutManager(new GridLayoutManager(App.getAppContext(), 2));
        // includeEdge true also puts spacing on the outer edges, matching the three gaps counted
        // in the card size above.
        this.mRecyclerView.addItemDecoration(new GridSpacingDecoration(2, ImageLoader.dpToPx(App.getAppContext(), 12.0f), true));
        this.mAdapter = new ImageAdapter();
        this.mRecyclerView.setAdapter(this.mAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThumbnailChangedEvent messageEvent) {
        // Rebinds every card so thumbnails and percentages are read again. It is delivered on the
        // main thread and only between onStart and onStop.
        this.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keep the fragment subscribed only while it
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list every time the fragment comes back to the foreground, so the grid
        // reflects progress made elsewhere.
        initData();
    }

    private class LoadPagesTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<PageInfo> pages;

        private LoadPagesTask() {
            this.pages = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.pages.clear();
            // The spinner is shown only if it is not already GONE. After the first load hides
            // it, later reloads run without a spinner.
            if (WorkProgressFragment.this.mProgress.getVisibility() != View.GONE) {
                WorkProgressFragment.this.mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and touches no views; results wait in pages until
            // onPostExecute.
            ArrayList<ImageProgressInfo> data = WorkProgressFragment.this.mProgressRepository.getAllProgress();
            if (data != null && data.size() > 0) {
                // Walks the list backwards, so the grid shows entries in reverse of the
                // repository's order.
                for (int i = data.size() - 1; i >= 0; i--) {
                    ImageProgressInfo element = data.get(i);
                    // A picture is kept when it is not flagged completed and its progressMap entry
                    // is absent or not 100. A null map keeps every uncompleted entry.
                    if ((PageManager.getInstance().progressMap == null || !PageManager.getInstance().progressMap.containsKey(element.imageName) || PageManager.getInstance().progressMap.get(element.imageName).intValue() != 100) && !element.isCompleted) {
                        PageInfo pageInfo = new PageInfo();
                        pageInfo.imageUrl = element.imagePath;
                        pageInfo.name = element.imageName;
                        // A path starting with "svglocal" takes its thumbnail from the local
                        // thumbnail directory and is flagged as cached for the paint screen. For
                        // example, name "cat" gives the thumbnail directory plus "/cat.png".
                        if (pageInfo.imageUrl.startsWith("svglocal")) {
                            pageInfo.thumbnailUrl = PathUtils.getThumbnailDir() + "/" + pageInfo.name + ".png";
                            pageInfo.isFromCache = true;
                        }
                        this.pages.add(pageInfo);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Back on the main thread. Hiding the spinner here is what makes later reloads skip
            // it.
            WorkProgressFragment.this.mProgress.setVisibility(View.GONE);
            if (this.pages != null) {
                WorkProgressFragment.this.mImageList.clear();
                WorkProgressFragment.this.mImageList.addAll(this.pages);
            }
            // Views are cleared and the adapter is reattached, so the grid is rebuilt from the new
            // list rather than from recycled rows.
            WorkProgressFragment.this.mRecyclerView.removeAllViews();
            WorkProgressFragment.this.mAdapter.setItems(WorkProgressFragment.this.mImageList);
            WorkProgressFragment.this.mRecyclerView.setAdapter(WorkProgressFragment.this.mAdapter);
            WorkProgressFragment.this.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds equal gaps around grid cells, working from each cell's adapter position and the column
     * count.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private boolean includeEdge;
        private int spacing;
        private int spanCount;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        /**
         * Splits spacing between neighbouring cells so every column gets the same width. With 2
         * columns, spacing 36 and includeEdge, column 0 gets left 36 and right 18, and column 1
         * gets left 18 and right 36. The outer edges are then 36 and the middle gap 18 + 18 = 36.
         * Only the first row gets top spacing; every row gets bottom spacing.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % this.spanCount;
            if (this.includeEdge) {
                outRect.left = this.spacing - ((this.spacing * column) / this.spanCount);
                outRect.right = ((column + 1) * this.spacing) / this.spanCount;
                if (position < this.spanCount) {
                    outRect.top = this.spacing;
                }
                outRect.bottom = this.spacing;
                return;
            }
            // Without edges, the outer sides get nothing: column 0 gets left 0 and right 18,
            // column 1 gets left 18 and right 0. Top spacing goes on every row but the first.
            outRect.left = (this.spacing * column) / this.spanCount;
            outRect.right = this.spacing - (((column + 1) * this.spacing) / this.spanCount);
            if (position >= this.spanCount) {
                outRect.top = this.spacing;
            }
        }
    }

    /**
     * getItemCount and onBindViewHolder read only this adapter's own items list, which setItems
     * fills.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        public ArrayList<PageInfo> items;

        private ImageAdapter() {
            this.items = new ArrayList<>();
        }

        @Override
        @NonNull
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(App.getAppContext()).inflate(R.layout.item_saved_work_image, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            final PageInfo page = this.items.get(position);
            // The title is shown or removed according to a global flag.
            if (com.pixplicity.sharp.LogUtil.debug) {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(page.name);
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
            ImageLoader.loadThumbnailForFragment(page, WorkProgressFragment.this, holder.thumbnail);
            try {
                // The percentage shows only when progressMap has an entry for this page name. Any
                // exception in this block is swallowed, and the card keeps whatever percent-view
                // state it had.
                if (PageManager.getInstance().progressMap == null || !PageManager.getInstance().progressMap.containsKey(page.name)) {
                    holder.percentView.setVisibility(View.GONE);
                } else {
                    holder.percentView.setVisibility(View.VISIBLE);
                    holder.percentView.setPercentage(PageManager.getInstance().progressMap.get(page.name).intValue());
                }
            } catch (Exception unused) {
            }
            // A new listener is set on each bind and captures this position's page, so recycled
            // cards open the right picture.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing while AppOpenAdController reports its ad as showing.
                    if (!AppOpenAdController.getInstance().adShowed) {
                        // currentPageName is set before the paint screen starts.
                        App.getInstance().currentPageName = page.name;
                        ColorPaintActivity.startActivity(page.imageUrl, page.name, page.isFromCache, false);
                        // The full-screen ad is attempted only after the paint screen has been
                        // launched.
                        WorkProgressFragment.this.showFullAd();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public void setItems(ArrayList<PageInfo> items) {
            // A null list leaves the current items unchanged. Otherwise the contents are copied,
            // so later changes to the caller's list don't reach the adapter.
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
            }
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView thumbnail;
        CirclePercentView percentView;
        TextView titleText;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.image);
            this.titleText = itemView.findViewById(R.id.image_title);
            this.percentView = itemView.findViewById(R.id.percent_view);
            this.card = itemView.findViewById(R.id.card_view);
            // Forces each card to a square of mItemSize, so mItemSize must already be set when
            // holders are created.
            this.card.setLayoutParams(new FrameLayout.LayoutParams(WorkProgressFragment.this.mItemSize, WorkProgressFragment.this.mItemSize));
        }
    }

    /**
     * Shows the pending full-screen ad only when showFullAdOnOpen returns true. Any Throwable is
     * printed and ignored.
     */
    private void showFullAd() {
        try {
            if (FullAdManager.getInstance().showFullAdOnOpen(getActivity())) {
                FullAdManager.getInstance().showPendingFullAd(getActivity());
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
