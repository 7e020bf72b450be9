/*
 * Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview), which is not served here: the
 * listener PhotoViewAttacher tells of each zoom step.
 */
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {

    /**
     * scaleFactor is the step just applied (1.1 = ten per cent larger), around focusX / focusY in
     * view pixels.
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
