/*
 * Lists the user's completed artworks in a two-column grid, and when a card is tapped, parses that
 * artwork's SVG in the background to show it in a result popup. ImageListLoadTask reads every
 * saved progress record, keeps the completed ones in reverse repository order and hands them to
 * ResultAdapter. A tap goes through showResultWindow to SvgLoadTask, which creates a fresh
 * mResultInfo, shows the popup, then parses. During the parse, Sharp calls onSvgElement for each
 * path, sorting it into region or line lists, and onSvgEnd either rebinds the popup or falls back
 * to a preview. The list reloads on each resume and on ProgressResetEvent, while
 * ThumbnailChangedEvent only rebinds the current items.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.sharp.Sharp;
import com.pixplicity.sharp.LogUtil;
import com.pixplicity.sharp.OnSvgElementListener;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.ad.AppOpenAdController;
import pixel.art.paint.color.by.number.draw.bean.ImageProgressInfo;
import pixel.art.paint.color.by.number.draw.bean.ImageResultInfo;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionPath;
import pixel.art.paint.color.by.number.draw.event.ThumbnailChangedEvent;
import pixel.art.paint.color.by.number.draw.event.ProgressResetEvent;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.manager.ProgressRepository;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;
import pixel.art.paint.color.by.number.draw.util.PathUtils;
import pixel.art.paint.color.by.number.draw.view.CirclePercentView;
import pixel.art.paint.color.by.number.draw.view.ImageResultPopup;

public class WorkCompleteFragment extends BaseFragment implements OnSvgElementListener {

    private ProgressBar mProgress;
    /**
     * Kept between loads so initData can tell whether a load is still running.
     */
    private ImageListLoadTask mTask;
    /**
     * Result of the last list load; it is copied into the adapter, not shared with it.
     */
    private ArrayList<PageInfo> mImageList = new ArrayList<>();
    private ProgressRepository mProgressRepository;
    private RecyclerView mRecyclerView;
    private ResultAdapter mAdapter;
    /**
     * Side length in pixels of each square card, computed once in initViews.
     */
    private int mItemSize;
    /**
     * Popup for the most recently tapped artwork, replaced on each tap in
     * SvgLoadTask.onPreExecute.
     */
    private ImageResultPopup mWindow;
    /**
     * Shared between the UI thread, which creates it, and the parse thread, whose element
     * callbacks fill its lists.
     */
    private ImageResultInfo mResultInfo;
    /**
     * Lets showResultWindow refuse a new tap while a parse is still running.
     */
    private SvgLoadTask mImageResultTask;
    /**
     * These three fields carry the tapped page from showResultWindow into
     * SvgLoadTask.onPreExecute, which has no access to the execute arguments.
     */
    public boolean isFromCache;
    public String currentName;
    public String currentImageUrl;

    private void initData() {
        mProgressRepository = new ProgressRepository();
        if (mTask == null) {
            mTask = new ImageListLoadTask();
        }
        // A load already in progress is not restarted, so repeated resumes and ProgressResetEvents do
        // not stack up loads.
        if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // An AsyncTask instance can execute only once, so every load needs a fresh task; a task
        // that has never started reports PENDING and falls through to here.
        mTask = new ImageListLoadTask();
        mTask.execute();
    }

    private void initViews(View root) {
        mProgress = root.findViewById(R.id.loading_indicate);
        // Three gaps share the row: left edge, middle and right edge, matching the includeEdge
        // decoration. Example: a width of 1080 px with 12 dp at 36 px gives (1080 - 108) / 2 = 486
        // px per card.
        mItemSize = (int) ((getResources().getDisplayMetrics().widthPixels - ImageLoader.dpToPx(App.getAppContext(), 12.0F) * 3) / 2f);
        mRecyclerView = root.findViewById(R.id.rv_complete);
        // The span count of 2 must agree with the decoration's spanCount and the divisor used for
        // mItemSize.
        mRecyclerView.setLayoutManager(new GridLayoutManager(App.getAppContext(), 2));
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(2, ImageLoader.dpToPx(App.getAppContext(), 12.0F), true));
        mAdapter = new ResultAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public View getContentLayout(ViewGroup container) {
        View content = getLayoutInflater().inflate(R.layout.fragment_work_compleate, null);
        // Builds the adapter as soon as the content exists, so the list load and event handlers
        // have it to fill.
        initViews(content);
        return content;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy, so events still arrive while this page is
        // stopped or on the other tab.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the popup so its window does not outlive the fragment.
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ThumbnailChangedEvent event) {
        // ThumbnailChangedEvent only rebinds the current items. ProgressResetEvent reloads the whole list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the completed list each time this page becomes resumed, unless a load is already
        // running.
        initData();
        if (mWindow != null && mWindow.isShowing()) {
            // Restarts the popup animation that onStop paused.
            mWindow.startRegionAnim();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.stopRegionAnim();
        }
    }

    /**
     * Runs on the parse thread for each SVG element. Only Path elements drawn with a fill paint
     * are kept, and everything else is skipped. Paths with a usable id become fillable regions,
     * and the rest become line art. The element's "fill" attribute becomes the region's name.
     */
    @Override
    public <T> T onSvgElement(@Nullable String id, @NonNull T element, @Nullable RectF elementBounds, @Nullable Sharp.Properties attributes, @NonNull Canvas canvas, @Nullable RectF canvasBounds, @Nullable Paint fillPaint) {
        if (fillPaint != null && element instanceof Path) {
            if (id != null && !id.equals("0.00_0.00_0.00_0.00")) { //添加填充色块
                RegionPath region = new RegionPath();
                if (attributes != null) {
                    String colorVal = attributes.getString("fill");
                    region.name = colorVal;
                    try {
                        // Used only to validate the colour. Example: "#12ab34" is kept, while
                        // "none" or a missing value throws and is replaced with white.
                        Color.parseColor(colorVal);
                    } catch (Exception e) {
                        LogUtil.i("janedoe", " color exception==>>" + colorVal);
                        region.name = "#ffffff";
                    }
                }
                region.path = (Path) element;
                if (mResultInfo != null && mResultInfo.mLineList != null) {
                    mResultInfo.mRegionList.add(region);
                }
            } else { //添加线条
                RegionPath region = new RegionPath();
                region.path = (Path) element;
                String colorVal = "#000000";
                if (attributes != null) {
                    colorVal = attributes.getString("fill");
                }
                // Line art with no fill attribute defaults to black.
                region.name = (colorVal == null ? "#000000" : colorVal);
                if (mResultInfo != null && mResultInfo.mLineList != null) {
                    mResultInfo.mLineList.add(region);
                }
            }
        }
        return null;
    }

    public void onSvgDrawableReady() {

    }

    @Override
    public <T> void onSvgElementDrawn(@Nullable String id, @NonNull T element, @NonNull Canvas canvas, @Nullable Paint fillPaint) {
    }

    @Override
    public void onSvgStart(@NonNull Canvas canvas, @Nullable RectF bounds) {
    }

    @Override
    public void onSvgEnd(@NonNull Canvas canvas, @Nullable RectF bounds) {
        try {
            // Rebinding happens only when the parse produced both line art and regions; an empty
            // result or any exception leads to the preview instead.
            if (mResultInfo != null && mResultInfo.mLineList != null && mResultInfo.mLineList.size() > 0 && mResultInfo.mRegionList != null && mResultInfo.mRegionList.size() > 0) {
                if (mWindow != null && mWindow.isShowing()) {
                    // This callback runs on the parse thread, so the popup update is posted to the
                    // UI thread. It is skipped if the user has already closed the popup.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWindow.rebind(mResultInfo, mRecyclerView);
                        }
                    });

                }
            } else {
                loadPreviewOnUiThread();
            }
        } catch (Exception e) {
            loadPreviewOnUiThread();
        }
    }

    /** The preview fallback of a showing popup, posted to the UI thread from the parse thread. */
    private void loadPreviewOnUiThread() {
        if (mWindow != null && mWindow.isShowing()) {
            // The showing check runs on the calling thread; only the popup call itself is moved to
            // the UI thread.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mWindow.loadPreviewImage();
                }
            });
        }
    }

    @Override
    public void onParserError() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProgressResetEvent event) {
        // A reset can change which works count as completed, so the whole list is reloaded rather
        // than rebound.
        initData();
    }

    private void showResultWindow(PageInfo page) {
        // Taps are ignored while a previous artwork is still being parsed.
        if (mImageResultTask != null && mImageResultTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        currentName = page.name;
        currentImageUrl = page.imageUrl;
        isFromCache = page.isFromCache;
        mImageResultTask = new SvgLoadTask();
        mImageResultTask.execute(page);
    }


    private class ImageListLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Per-task buffer, filled off the main thread and published to mImageList only in
         * onPostExecute.
         */
        private ArrayList<PageInfo> pages = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            // Reads storage in the background so the UI thread is not blocked.
            ArrayList<ImageProgressInfo> lists = mProgressRepository.getAllProgress();
            if (lists != null && lists.size() > 0) {
                // Walks the records from last to first, so the grid shows them in reverse
                // repository order.
                for (int i = lists.size() - 1; i >= 0; i--) {
                    ImageProgressInfo info = lists.get(i);
                    if (info.isCompleted) {
                        PageInfo page = new PageInfo();
                        page.imageUrl = info.imagePath;
                        page.name = info.imageName;
                        // Pages whose path starts with "svglocal" get a PNG thumbnail named after
                        // the page and are flagged isFromCache, which makes SvgLoadTask load them
                        // from assets by imageUrl.
                        if (page.imageUrl.startsWith("svglocal")) {
                            page.thumbnailUrl = PathUtils.getThumbnailDir() + "/" + page.name + ".png";
                            page.isFromCache = true;
                        }

                        pages.add(page);
                    }
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgress.setVisibility(View.GONE);
            if (pages != null) {
                mImageList.clear();
                mImageList.addAll(pages);
            }
            LogUtil.i("janedoe", "complete onPostExecute==" + mImageList.size());
            // Clearing the child views and setting the adapter again forces every visible card to
            // rebind with the new list.
            mRecyclerView.removeAllViews();
            mAdapter.setItems(mImageList);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pages.clear();
            // The spinner is shown only while it has not yet been hidden, so later reloads run
            // without it.
            if (mProgress.getVisibility() != View.GONE) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }
    }


    private class ResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        public ArrayList<PageInfo> items = new ArrayList<>();

        /**
         * A null list leaves the current items unchanged.
         */
        public void setItems(ArrayList<PageInfo> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
            PageInfo page = items.get(position);
            // Page names are shown on cards only when debug logging is enabled.
            if (LogUtil.debug) {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(page.name);
            } else {
                holder.nameView.setVisibility(View.GONE);
            }
            ImageLoader.loadThumbnailForFragment(page, WorkCompleteFragment.this, holder.thumbnailView);
            try {
                // The badge depends on the percent stored under the page name. For example, 73
                // shows a ring reading 73, 100 or more shows the done icon, and a missing entry
                // shows neither. Exceptions are swallowed, leaving the badge as it was.
                if (PageManager.getInstance().progressMap != null && PageManager.getInstance().progressMap.containsKey(page.name)) {
                    int percent = PageManager.getInstance().progressMap.get(page.name);
                    if (percent < 100) {
                        holder.percentView.setVisibility(View.VISIBLE);
                        holder.percentView.setPercentage(percent);
                        holder.doneIcon.setVisibility(View.GONE);
                    } else {
                        holder.doneIcon.setVisibility(View.VISIBLE);
                        holder.percentView.setVisibility(View.GONE);
                    }
                } else {
                    holder.percentView.setVisibility(View.GONE);
                    holder.doneIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the app-open ad flag is set.
                    if (AppOpenAdController.getInstance().adShowed) {
                        return;
                    }
                    showResultWindow(page);
                }
            });
        }

        @NonNull
        @Override
        public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached, since RecyclerView
            // adds the view itself.
            View view = LayoutInflater.from(App.getAppContext()).inflate(R.layout.item_fragment_work_complete, parent, false);
            return new ResultViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * onPreExecute runs on the UI thread and shows the popup at once, and doInBackground then
     * parses the SVG. The parse calls back into this fragment's listener methods, which fill
     * mResultInfo.
     */
    private class SvgLoadTask extends AsyncTask<PageInfo, Void, Void> {

        @Override
        protected Void doInBackground(PageInfo... pageInfos) {
            try {
                long start = System.currentTimeMillis();
                Sharp sharp = null;
                // Non-cache pages are read from the local SVG cache as <name>.svg. With an empty
                // name or a missing file, sharp stays null and nothing is parsed.
                if (!pageInfos[0].isFromCache) {
                    File svgFile = null;
                    if (!TextUtils.isEmpty(pageInfos[0].name)) {
                        svgFile = new File(PathUtils.getSvgLocalCacheDir() + "/" + pageInfos[0].name + ".svg");
                    }
                    if (svgFile != null && svgFile.exists()) {
                        // The target size is the shorter screen side. For example, 1080 x 2340
                        // gives 1080.
                        sharp = Sharp.loadFile(new File(svgFile.getAbsolutePath()), Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels), 0);
                    }
                } else {
                    sharp = Sharp.loadAsset(App.getContext().getAssets(), pageInfos[0].imageUrl, Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels), 0);
                }
                if (sharp != null) {
                    mResultInfo.mScale = sharp.scale;
                    // The listener must be set before getDrawable, which runs the parse on this
                    // thread and drives the onSvgElement and onSvgEnd callbacks.
                    sharp.setOnElementListener(WorkCompleteFragment.this);
                    sharp.getDrawable();
                }

                LogUtil.i("janedoe", " getSharpPicture cost==>>" + (System.currentTimeMillis() - start));
            } catch (Exception e) {
                e.printStackTrace();
                loadPreviewOnUiThread();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh result object per tap keeps elements from an earlier parse out of this one.
            // Both lists must exist before parsing starts so the element callbacks can add to
            // them.
            mResultInfo = new ImageResultInfo();
            mResultInfo.name = currentName;
            mResultInfo.imageUrl = currentImageUrl;
            mResultInfo.isFromCache = isFromCache;
            mResultInfo.mRegionList = new ArrayList<>();
            mResultInfo.mLineList = new ArrayList<>();
            // The popup is built around the same object the parse fills, so a later rebind sees
            // the parsed regions and lines.
            mWindow = new ImageResultPopup(getActivity(), mRecyclerView, mResultInfo, false);
            mWindow.switchMode(false);
            mWindow.showPopup();
        }
    }

    private class ResultViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;
        ImageView doneIcon;
        TextView nameView;
        CardView cardView;
        CirclePercentView percentView;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_image);
            nameView = itemView.findViewById(R.id.tv_text);
            percentView = itemView.findViewById(R.id.percentview);
            doneIcon = itemView.findViewById(R.id.iv_done);
            cardView = itemView.findViewById(R.id.cv_root);
            // Forces every card to the square size computed in initViews.
            cardView.setLayoutParams(new FrameLayout.LayoutParams(mItemSize, mItemSize));
        }
    }


    /**
     * Splits a fixed spacing across columns so every column keeps the same content width.
     */
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // Worked example with 2 columns and a spacing of 36: column 0 gets left 36 and right
            // 18, and column 1 gets left 18 and right 36. Only the first row gets a top margin,
            // and every item gets a bottom margin of 36. Integer division keeps the gap whole:
            // with a spacing of 35, the two halves are 17 and 18.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }

                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, outer sides get no margin. With 2 columns and a spacing of 36,
                // column 0 gets right 18 and column 1 gets left 18, and each row after the first
                // gets a top margin of 36.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)

                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
