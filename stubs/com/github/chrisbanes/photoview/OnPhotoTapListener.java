/*
 * Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview), which is not served here: the
 * listener PhotoViewAttacher tells of a single tap on the picture.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /**
     * x and y give the tapped place on the drawable as fractions of its width and height (0..1),
     * whatever the zoom.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
