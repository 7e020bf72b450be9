/*
 * Shows an SVG picture that Sharp reads from an asset or a file, with zoom and drag handled by a
 * PhotoViewAttacher. The host installs its listeners first, because loadSharp passes the image
 * callback listener to Sharp when it reads. loadSharp leaves the result in the public mSharp and
 * sharpDrawable for subclasses and callers to use. Scale changes reach the host through the
 * attacher.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.pixplicity.sharp.Sharp;
import com.pixplicity.sharp.LogUtil;
import com.pixplicity.sharp.OnSvgElementListener;

import java.io.File;

/**
 * ImageView for an SVG picture read by Sharp, zoomed and dragged through a PhotoViewAttacher.
 * The element callbacks of the reading go to the image callback listener.
 */
public class VectorImageView extends ImageView {
    /** Path separator, "/" on Android. */
    public static final String SPTR = File.separator;

    /** What the view asks of its host. */
    public interface ImageCommandsListener {
        /** The palette colour a tap fills with, in the form of the regions' colour strings. */
        String getCurrentColor();
    }

    /**
     * Replaced by each call to loadSharp that gets past the load step.
     */
    public Sharp mSharp;
    /** The picture as Sharp drew it; null until a file was read. */
    public Drawable sharpDrawable;
    protected ImageCommandsListener mCommandsListener;
    protected OnSvgElementListener mImageCallbackListener;
    protected final PhotoViewAttacher mAttacher;

    public VectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made once, in the constructor, and bound to this view for its whole life, so
        // getPhotoViewAttacher always returns the same instance.
        mAttacher = new PhotoViewAttacher(this);
    }

    public void setOnImageCommandsListener(ImageCommandsListener listener) {
        mCommandsListener = listener;
    }

    public void setOnImageCallbackListener(OnSvgElementListener listener) {
        mImageCallbackListener = listener;
    }

    public PhotoViewAttacher getPhotoViewAttacher() {
        return mAttacher;
    }

    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        mAttacher.setOnScaleChangeListener(listener);
    }

    /**
     * Reads the SVG at path, an asset path ("svglocal/...") or a file, as wide as the smaller side
     * of the screen, into mSharp and sharpDrawable, on the calling thread. False when the file is
     * missing or is no readable SVG.
     */
    protected boolean loadSharp(String path) {
        // Using the smaller screen side gives the same render size in portrait and landscape.
        int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        try {
            // Only paths starting with "svglocal" are read from the APK assets. Every other path
            // is treated as a filesystem path.
            mSharp = path.startsWith("svglocal") ? Sharp.loadAsset(getContext().getAssets(), path, size, 0) : Sharp.loadFile(new File(path), size, 0);
            // The listener is attached before getDrawable is called.
            mSharp.setOnElementListener(mImageCallbackListener);
            sharpDrawable = mSharp.getDrawable();
            return true;
        } catch (Exception e) {
            // Any exception is logged and turned into false. If getDrawable throws, mSharp already
            // holds the new object while sharpDrawable still holds the previous picture.
            LogUtil.e("VectorImageView", e);
            return false;
        }
    }
}
