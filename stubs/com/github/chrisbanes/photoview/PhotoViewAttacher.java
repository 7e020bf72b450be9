/*
 * Stand-in for PhotoView 2.x's PhotoViewAttacher (com.github.chrisbanes.photoview), which is not
 * served here. It zooms (pinch, double tap) and drags an ImageView's picture through the image
 * matrix, tells of scale changes, maps single taps to drawable coordinates, and update() returns
 * to the whole picture. Only the members the app uses.
 */
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * Double tap steps 1 -> MID_SCALE -> MAX_SCALE -> 1; pinch stays within 1..MAX_SCALE. Larger
     * than the library's defaults, because pictures have small regions to tap.
     */
    private static final float MID_SCALE = 3f;
    private static final float MAX_SCALE = 8f;

    private final ImageView mImageView;
    /**
     * The picture fitted into the view (fit centre), the user's zoom and pan on top of it in view
     * pixels, and the two combined.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnScaleChangedListener mScaleChangeListener;
    private OnPhotoTapListener mPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The scale is clamped while the pinch goes on, whereas PhotoView lets it pass
                // below the minimum and springs back when the finger lifts.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoomBy(target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : 1f);
                // Jumps to the target at once, where PhotoView animates the zoom.
                zoomBy(target / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Drawable d = mImageView.getDrawable();
                if (mPhotoTapListener == null || d == null) {
                    return false;
                }
                Matrix inverse = new Matrix();
                getDrawMatrix().invert(inverse);
                float[] p = {e.getX(), e.getY()};
                inverse.mapPoints(p);
                float x = p[0] / d.getIntrinsicWidth();
                float y = p[1] / d.getIntrinsicHeight();
                if (x >= 0 && x <= 1 && y >= 0 && y <= 1) {
                    mPhotoTapListener.onPhotoTap(mImageView, x, y);
                }
                return true;
            }
        });
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        mScaleChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Fits the picture into the view again and drops the zoom and pan: the whole picture.
     */
    public void update() {
        Drawable d = mImageView.getDrawable();
        if (d == null || mImageView.getWidth() == 0 || mImageView.getHeight() == 0) {
            return;
        }
        mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight()), Matrix.ScaleToFit.CENTER);
        mSuppMatrix.reset();
        checkAndDisplayMatrix();
    }

    public float getMaximumScale() {
        return MAX_SCALE;
    }

    /** Copies the user's zoom and pan, on top of the fitted picture, into matrix. */
    public void getSuppMatrix(Matrix matrix) {
        matrix.set(mSuppMatrix);
    }

    /** Makes matrix the zoom and pan (kept on screen as a drag would be). */
    public boolean setDisplayMatrix(Matrix matrix) {
        if (mImageView.getDrawable() == null) {
            return false;
        }
        // A null matrix resets the zoom here, because Matrix.set treats null as identity, whereas
        // PhotoView throws IllegalArgumentException.
        mSuppMatrix.set(matrix);
        checkAndDisplayMatrix();
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mImageView.getDrawable() == null) {
            return false;
        }
        // Every touch is taken and the parent is never asked not to intercept, and a drag ends
        // without a fling, whereas PhotoView flings and lets a scrolling parent take over at the
        // picture's edges.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    private float getScale() {
        float[] v = new float[9];
        mSuppMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplayMatrix();
        if (mScaleChangeListener != null) {
            mScaleChangeListener.onScaleChange(factor, focusX, focusY);
        }
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * Keeps the picture on screen (centred while smaller than the view, edges not pulled inside
     * while larger) and hands the matrix to the ImageView.
     */
    private void checkAndDisplayMatrix() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(r);
        mSuppMatrix.postTranslate(shift(r.left, r.right, mImageView.getWidth()), shift(r.top, r.bottom, mImageView.getHeight()));
        mImageView.setImageMatrix(getDrawMatrix());
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
