/*
 * Stand-in for XBanner (com.stx.xhb.xbanner.XBanner), which is not served here. A ViewPager in a
 * FrameLayout with one page per data item: each page inflates the given layout and is filled by
 * the XBannerAdapter; pages turn by themselves every few seconds, and a tap goes to the
 * OnItemClickListener.
 */
package com.stx.xhb.xbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {

    /** Fills the view of one page from its model. */
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    /** Told when a page is tapped. */
    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    /** Time a page stays before the next one turns in, in milliseconds. */
    private static final int AUTO_PLAY_TIME = 5000;

    private final ViewPager mPager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mData = new ArrayList<>();
    private int mLayoutResId;
    private XBannerAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            if (mData.size() > 1) {
                // The last page turns back to the first by a plain jump of the pager, not through
                // XBanner's endless looping, so a swipe stops at either end here.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mData.size());
                mHandler.postDelayed(this, AUTO_PLAY_TIME);
            }
        }
    };

    /**
     * Only this constructor is given, and attrs reach FrameLayout alone, so XBanner's own XML
     * attributes, such as its autoplay time and indicator settings, are ignored here, unlike
     * XBanner, which reads them; no indicator is drawn either.
     */
    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mData.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // New data or a new adapter rebuilds every page.
                return POSITION_NONE;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                final View view = LayoutInflater.from(getContext()).inflate(mLayoutResId, container, false);
                final Object model = mData.get(position);
                if (mAdapter != null) {
                    mAdapter.loadBanner(XBanner.this, model, view, position);
                }
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(XBanner.this, model, view, position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows one page per item of data, each inflated from layoutResId, starting again at the first. */
    public void setBannerData(int layoutResId, List<?> data) {
        mLayoutResId = layoutResId;
        mData.clear();
        mData.addAll(data);
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setCurrentItem(0, false);
        startAutoPlay();
    }

    /** Sets what fills each page; pages already shown are filled again. */
    public void loadImage(XBannerAdapter adapter) {
        mAdapter = adapter;
        mPager.getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void startAutoPlay() {
        mHandler.removeCallbacks(mAutoPlay);
        if (isAttachedToWindow()) {
            mHandler.postDelayed(mAutoPlay, AUTO_PLAY_TIME);
        }
    }

    /** Holds the pages still while a finger is down, and restarts the timer when it lifts. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(mAutoPlay);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mAutoPlay);
        super.onDetachedFromWindow();
    }
}
