package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for Google Mobile Ads' AdView (20.x–22.x): an empty view group; loading and the
 * lifecycle calls show nothing.
 */
public class AdView extends ViewGroup {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignores the ID, even a second one, for which the SDK throws IllegalStateException.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    /** Shows nothing, so it takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
