/*
 * Shows a single-column list of banner cards taken from PageManager.getBanners(). Each card loads
 * its image with Glide from the item's tag and, on tap, runs the item's task and then may show a
 * full-screen ad. getContentLayout runs initViews, which sets the card width and creates the
 * adapter. onResume fills the adapter on the first load and retries on later resumes until a
 * non-empty banner list has been loaded.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.ad.FullAdManager;
import pixel.art.paint.color.by.number.draw.bean.ScheduledTask;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;

public class DiscoveryFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private DiscoveryAdapter mAdapter;


    /**
     * Card width in pixels, set in initViews and read by DiscoveryViewHolder, which also takes the
     * card height from it.
     */
    private int mItemSize;
    private boolean mIsFirstLoad = true;
    /**
     * Stays true until a non-empty banner list has been loaded, so empty results are retried on
     * each resume.
     */
    private boolean mNeedReload = true;
    private RelativeLayout emptyLayout;


    /**
     * The empty view is looked up through the activity. Exceptions, such as a null adapter after a
     * failed initViews, are swallowed and leave mNeedReload true.
     */
    private void initData() {
        try {
            ArrayList<ScheduledTask> banners = PageManager.getInstance().getBanners();
             emptyLayout = getActivity().findViewById(R.id.discovery_empty_layout);



            if (banners != null && banners.size() != 0) {
                mNeedReload = false;
                emptyLayout.setVisibility(View.GONE);
                mAdapter.setItems(banners);
                mAdapter.notifyDataSetChanged();
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }
    /**
     * The width minus a 12dp margin on each side; if dpToPx returns 36 on a 1080 px wide screen,
     * each card is 1008 px wide.
     */
    private void initViews(View view) {
        try {
            int dim = getResources().getDisplayMetrics().widthPixels;
            dim -= ImageLoader.dpToPx(App.getAppContext(), 12) * 2;
            mItemSize = dim;

            mRecyclerView = view.findViewById(R.id.discovery_list);
            mRecyclerView.setLayoutManager(new GridLayoutManager(App.getAppContext(), 1));
            // With one column and edges included, every card gets the spacing on both sides and
            // below, and only the first card gets it above.
            mRecyclerView.addItemDecoration(
                    new GridSpacingDecoration(1,
                            ImageLoader.dpToPx(App.getAppContext(), 12),
                            true));
            mAdapter = new DiscoveryAdapter();
            mRecyclerView.setAdapter(mAdapter);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public View getContentLayout(ViewGroup container) {
        View view= getLayoutInflater().inflate(R.layout.fragment_discovery, null);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes the next onResume load into the recreated view's fresh adapter.
        mIsFirstLoad = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsFirstLoad) {
            initData();
            mIsFirstLoad = false;
        } else if (mNeedReload) {
            initData();
        }
    }
    /**
     * The pending ad is shown only when showFullAdOnOpen returns true for this activity;
     * exceptions are printed and swallowed.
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
    private class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        /**
         * Splits the spacing between columns so that every column ends up the same width. With
         * includeEdge, 2 columns and a spacing of 36, column 0 gets left 36 and right 18, column 1
         * gets left 18 and right 36, the first row gets a top gap, and every cell gets a bottom
         * gap.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    private class DiscoveryViewHolder extends RecyclerView.ViewHolder {

        CardView root;
        ImageView image;

        public DiscoveryViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.banner_image);
            root = itemView.findViewById(R.id.discovery_card);

            // The card height is two thirds of its width, e.g. 1008 px wide gives 672 px tall.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mItemSize, mItemSize * 2 / 3);
            root.setLayoutParams(layoutParams);
        }
    }

    private class DiscoveryAdapter extends RecyclerView.Adapter<DiscoveryViewHolder> {

        public ArrayList<ScheduledTask> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull DiscoveryViewHolder holder, int position) {
            final ScheduledTask item = items.get(position);

            try {
                Glide.with(DiscoveryFragment.this).load(item.tag).centerCrop().placeholder(R.drawable.placeholder).into(holder.image);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            PageManager.isUnlocked(item.key);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An item with no task does nothing on tap, and no ad is shown.
                    if (item.task != null) {
                        item.task.run();
                        showFullAd();
                    }
                }
            });
        }

        @NonNull
        @Override
        public DiscoveryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(App.getAppContext()).inflate(R.layout.fragment_discovery_item, parent, false);
            return new DiscoveryViewHolder(view);
        }

        /**
         * A null or empty list keeps the current items, so the list never clears itself on an
         * empty result.
         */
        public void setItems(ArrayList<ScheduledTask> list) {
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
}
