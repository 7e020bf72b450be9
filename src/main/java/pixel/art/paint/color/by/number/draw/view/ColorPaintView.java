/*
 * Turns an SVG parsed by Sharp into a picture that can be painted. While parsing, onSvgElement
 * sorts each path into a numbered fill region with its palette entry, or into line art. loadFile
 * then restores saved fills into mFilled and the palette counts, and installs PaintDrawable on the
 * UI thread. Every frame, thumbnail and share image comes from drawPicture, which reads mFilled,
 * mTipRegion, mPreFillNumber and the texture. Fills go through fill, which changes memory at once
 * and saves on the database thread; cleanup later writes the progress thumbnail.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.pixplicity.sharp.Sharp;
import com.pixplicity.sharp.LogUtil;
import com.pixplicity.sharp.OnSvgElementListener;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.bean.ColorInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionPath;
import pixel.art.paint.color.by.number.draw.event.ImageLoadFailedEvent;
import pixel.art.paint.color.by.number.draw.manager.RegionManager;
import pixel.art.paint.color.by.number.draw.util.Md5Hasher;
import pixel.art.paint.color.by.number.draw.util.PathUtils;

/**
 * The colouring canvas. It reads the picture's fill regions and line art, shows the palette
 * number of every unfilled region, fills a tapped region of the current colour, keeps the
 * progress through RegionManager, and plays the hint, bucket and finish animations. Paths and
 * label boxes are in Sharp's output pixels (design units times mSharp.scale), the drawable's
 * coordinates.
 */
public class ColorPaintView extends VectorImageView implements OnSvgElementListener, OnPhotoTapListener {
    private static final String TAG = "ColorPaintView";
    /** The id of line art (as is no id at all); any other id is a fill region's label box. */
    private static final String LINE_ID = "0.00_0.00_0.00_0.00";
    /**
     * Width in pixels of the progress thumbnail; render makes the height follow the picture's
     * aspect ratio.
     */
    private static final int THUMBNAIL_WIDTH = 500;

    /**
     * onLoadError is called straight from the colour thread, not posted like onLoadSuccess, so its
     * implementation must switch to the UI thread before touching views.
     */
    public interface LoadListener {
        /**
         * The picture is shown and its lists and restored progress are ready. Called on the UI
         * thread.
         */
        void onLoadSuccess();

        /** The file is missing or unreadable; an ImageLoadFailedEvent is posted as well. */
        void onLoadError();
    }

    /**
     * For a tap this runs on the UI thread, inside fill.
     */
    public interface RegionFillListener {
        /** Once for each region filled by a tap, the bucket (colorCurrentListAll) or autoFill. */
        void onRegionFilled(RegionInfo region);
    }

    /** The fill regions in document order; a region's number is its index here. */
    public List<RegionInfo> mRegionList = new ArrayList<>();
    /**
     * Line art, drawn over every fill; RegionPath.name holds the line's colour string.
     */
    public List<RegionPath> mLineList = new ArrayList<>();
    /**
     * One entry per distinct fill colour, in order of first appearance; entry i has number i + 1,
     * which is why the restore indexes it with colorNumber - 1. getColorInfoList returns this same
     * list.
     */
    private List<ColorInfo> mColorInfoList = new ArrayList<>();
    /**
     * mFilled[i] tells whether region number i is filled; mFilledCount holds how many are true, so
     * getProgress needs no scan.
     */
    private boolean[] mFilled = new boolean[0];
    private int mFilledCount;
    /** A region was filled since the progress thumbnail was last written. */
    private boolean mDirty;
    private String mImagePath;
    private String mImageName;
    /** Palette number whose unfilled regions are shown grey, and the region the hint marks. */
    private int mPreFillNumber = -1;
    private RegionInfo mTipRegion;
    /**
     * Opacity of the hint mark, 0 to 1, set by the blink animator.
     */
    private float mTipAlpha;
    /**
     * The last hint (zoom, then blink); while it runs, taps and new hints are ignored.
     */
    private Animator mTipsAnim;
    /** The texture <svg dir>/<name>.png, when the picture has one, fills instead of flat colour. */
    private Shader mTexture;
    private LoadListener mLoadListener;
    private RegionFillListener mRegionFillListener;
    private final RegionManager mRegionManager = new RegionManager();

    public ColorPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taps come through the PhotoView attacher, which reports them as fractions of the
        // picture.
        mAttacher.setOnPhotoTapListener(this);
    }

    public void setLoadListener(LoadListener listener) {
        mLoadListener = listener;
    }

    public void setRegionFillListener(RegionFillListener listener) {
        mRegionFillListener = listener;
    }

    public List<ColorInfo> getColorInfoList() {
        return mColorInfoList;
    }

    /**
     * Reads the picture at path (asset "svglocal/..." or a file) on the colour thread, restores
     * what was filled of it before, then shows it and calls the load listener.
     */
    public void loadFile(String path, String name) {
        // onSvgElement reads mImageName for each region's imageId, so it is set before parsing
        // starts.
        mImagePath = path;
        mImageName = name;
        App.postToColorThread(() -> {
            // The old lists are replaced, not cleared, so whoever holds the previous ones keeps
            // them unchanged.
            mRegionList = new ArrayList<>();
            mLineList = new ArrayList<>();
            mColorInfoList = new ArrayList<>();
            // On failure the event and the listener are both told, and the method returns before
            // mFilled and the drawable are touched.
            if (!loadSharp(path)) {
                EventBus.getDefault().post(new ImageLoadFailedEvent());
                if (mLoadListener != null) {
                    mLoadListener.onLoadError();
                }
                return;
            }
            // Sized to the parsed regions, so every region number is a valid index.
            mFilled = new boolean[mRegionList.size()];
            mFilledCount = 0;
            for (RegionInfo saved : mRegionManager.getFilledRegions(name)) {
                // A saved number past the region count is skipped, and a duplicate is counted
                // once; with 10 regions, saved numbers 3, 3 and 12 give mFilledCount 1.
                if (saved.number < mFilled.length && !mFilled[saved.number]) {
                    mFilled[saved.number] = true;
                    mFilledCount++;
                    // Each restored fill also raises its colour's finishedCount, so the palette
                    // starts with the right counts.
                    mColorInfoList.get(mRegionList.get(saved.number).colorNumber - 1).finishedCount++;
                }
            }
            File png = new File(PathUtils.getSvgLocalDir(), name + ".png");
            // Without a texture file, regions fill with flat colour; a file that fails to decode
            // also gives null.
            Bitmap texture = png.exists() ? BitmapFactory.decodeFile(png.getPath()) : null;
            // REPEAT tiling covers pictures taller than the scaled texture.
            mTexture = texture == null ? null : new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            if (mTexture != null) {
                // The texture is 2048 px for the picture's whole width.
                Matrix matrix = new Matrix();
                // One scale on both axes keeps the texture square; a 1024 px wide drawable gives
                // 0.5.
                matrix.setScale(sharpDrawable.getIntrinsicWidth() / 2048f, sharpDrawable.getIntrinsicWidth() / 2048f);
                mTexture.setLocalMatrix(matrix);
            }
            // Views and the attacher are touched only back on the UI thread, so onLoadSuccess runs
            // after the new drawable is in place.
            post(() -> {
                setImageDrawable(new PaintDrawable());
                mAttacher.update();
                if (mLoadListener != null) {
                    mLoadListener.onLoadSuccess();
                }
            });
        });
    }

    @Override
    public void onSvgStart(Canvas canvas, RectF bounds) {
    }

    @Override
    public void onSvgEnd(Canvas canvas, RectF bounds) {
    }

    /**
     * Sorts each filled path into a fill region (with an id other than LINE_ID) or line art, the
     * same way WorkCompleteFragment does, and gives each colour its palette entry.
     */
    @Override
    public <T> T onSvgElement(String id, T element, RectF elementBounds, Sharp.Properties attributes, Canvas canvas, RectF canvasBounds, Paint fillPaint) {
        // Elements without a fill paint, and anything that is not a path, pass through unrecorded.
        if (fillPaint == null || !(element instanceof Path)) {
            return element;
        }
        // The fill is checked by parsing it once; a missing value (null throws too) or a bad one
        // becomes null, so later parseColor calls in drawing never fail.
        String color = attributes == null ? null : attributes.getString("fill");
        try {
            Color.parseColor(color);
        } catch (RuntimeException e) {
            color = null;
        }
        // Having no id also means line art; line art without a usable fill is drawn black.
        if (id == null || id.equals(LINE_ID)) {
            RegionPath line = new RegionPath();
            line.path = (Path) element;
            line.name = color == null ? "#000000" : color;
            mLineList.add(line);
            return element;
        }
        RegionInfo region = new RegionInfo();
        region.regionId = id;
        region.location = id.split("_");
        // The label box: the id's four numbers in design units (a malformed id fails the reading).
        float k = mSharp.scale;
        // With scale 2, the id "10.00_20.00_30.00_40.00" gives the box (20, 40, 60, 80).
        region.rectF = new RectF(Float.parseFloat(region.location[0]) * k, Float.parseFloat(region.location[1]) * k,
                Float.parseFloat(region.location[2]) * k, Float.parseFloat(region.location[3]) * k);
        region.path = (Path) element;
        // The index this region is about to get in mRegionList, a few lines below.
        region.number = mRegionList.size();
        region.imageId = Md5Hasher.md5(mImageName);
        region.imageName = mImageName;
        region.color = color == null ? "#ffffff" : color;
        ColorInfo info = null;
        // Colours match ignoring case, so "#FFAA00" and "#ffaa00" share an entry; at most one
        // entry can match, since entries are made only when none does.
        for (ColorInfo each : mColorInfoList) {
            if (each.color.equalsIgnoreCase(region.color)) {
                info = each;
            }
        }
        if (info == null) {
            info = new ColorInfo();
            // Palette numbers start at 1, in order of first appearance.
            info.number = mColorInfoList.size() + 1;
            info.color = region.color;
            info.regions = new ArrayList<>();
            mColorInfoList.add(info);
        }
        // One spelling per colour, so that regions and the current colour compare with equals.
        region.color = info.color;
        region.colorNumber = info.number;
        info.regions.add(region);
        // totalCount counts every region of the colour; finishedCount is set by the restore and by
        // the palette adapter.
        info.totalCount++;
        mRegionList.add(region);
        return element;
    }

    @Override
    public <T> void onSvgElementDrawn(String id, T element, Canvas canvas, Paint fillPaint) {
    }

    @Override
    public void onParserError() {
    }

    /**
     * A single tap (x, y as fractions of the picture): fills the topmost region there when it is
     * unfilled and of the current colour.
     */
    @Override
    public void onPhotoTap(ImageView view, float x, float y) {
        // Taps during the hint are ignored, and so is every tap until a commands listener can give
        // the current colour.
        if (isShowTipsAnimRunning() || mCommandsListener == null) {
            return;
        }
        // Fractions become drawable pixels: x 0.25 on a 2000 px wide picture gives px 500.
        int px = (int) (x * sharpDrawable.getIntrinsicWidth());
        int py = (int) (y * sharpDrawable.getIntrinsicHeight());
        // The search runs from the last region, which is drawn on top, so overlapping regions
        // yield the visible one; a tap on a filled region or on another colour stops there and
        // fills nothing.
        for (int i = mRegionList.size() - 1; i >= 0; i--) {
            RegionInfo region = mRegionList.get(i);
            if (region.contains(px, py)) {
                if (!mFilled[i] && region.color.equals(mCommandsListener.getCurrentColor())) {
                    fill(region, true);
                }
                return;
            }
        }
    }

    /**
     * Marks region filled, saves it and the picture's progress on the database thread, and tells
     * the region-fill listener when report is set.
     */
    private void fill(RegionInfo region, boolean report) {
        // Memory changes at once so the next frame and getProgress see the fill; saving follows on
        // another thread.
        mFilled[region.number] = true;
        mFilledCount++;
        mDirty = true;
        // Filling the hinted region ends its mark.
        if (region == mTipRegion) {
            mTipRegion = null;
        }
        // progress is taken now, so the saved value belongs to this fill even if more fills happen
        // before the database thread runs.
        int progress = getProgress();
        App.postToDbThread(() -> {
            mRegionManager.saveRegion(region);
            mRegionManager.saveProgress(mImageName, mImagePath, progress);
        });
        invalidate();
        if (report && mRegionFillListener != null) {
            mRegionFillListener.onRegionFilled(region);
        }
    }

    /** 0 to 100; 100 only when every region is filled. */
    public int getProgress() {
        if (mFilled.length == 0) {
            return 0;
        }
        // Whole percent, capped at 99 until complete: 199 of 200 gives 99, and 1999 of 2000 also
        // stays 99 instead of reaching 100.
        return mFilledCount == mFilled.length ? 100 : Math.min(99, mFilledCount * 100 / mFilled.length);
    }

    /** Shows the chosen colour's unfilled regions grey. */
    public void displayPreFillRegions(List<RegionInfo> regions) {
        // Only the first region's colour number is used; null or an empty list removes the grey.
        mPreFillNumber = regions == null || regions.isEmpty() ? -1 : regions.get(0).colorNumber;
        invalidate();
    }

    /** The first unfilled region of palette entry pos, or null. */
    public RegionInfo getNextFillRegion(int pos) {
        if (pos < 0 || pos >= mColorInfoList.size()) {
            return null;
        }
        // An entry's regions are in document order, so hints go through a colour from the first
        // region parsed.
        for (RegionInfo region : mColorInfoList.get(pos).regions) {
            if (!mFilled[region.number]) {
                return region;
            }
        }
        return null;
    }

    /**
     * The hint: zooms onto the next unfilled region of palette entry pos and makes its mark blink;
     * the mark stays until the region is filled.
     */
    public void showNextFillRegion(int pos) {
        RegionInfo region = getNextFillRegion(pos);
        // A running hint blocks a new one; if the colour has no unfilled region left, nothing
        // happens.
        if (region == null || isShowTipsAnimRunning()) {
            return;
        }
        mTipRegion = region;
        RectF bounds = new RectF();
        // The zoom aims at the path's bounds, not the label box, so the whole region comes into
        // view.
        region.path.computeBounds(bounds, true);
        // Three on-off blinks over 1.5 s, ending at 0.
        ValueAnimator blink = ValueAnimator.ofFloat(0f, 1f, 0f, 1f, 0f, 1f).setDuration(1500);
        blink.addUpdateListener(animation -> {
            mTipAlpha = (float) animation.getAnimatedValue();
            invalidate();
        });
        AnimatorSet set = new AnimatorSet();
        // Zoom first, then blink; keeping the set in mTipsAnim lets taps, new hints and cleanup
        // check it or cancel it.
        set.playSequentially(zoomTo(bounds), blink);
        mTipsAnim = set;
        set.start();
    }

    public boolean isShowTipsAnimRunning() {
        return mTipsAnim != null && mTipsAnim.isRunning();
    }

    /** Zooms back to the whole picture, then runs end (always). */
    public void showFinishAnim(Runnable end) {
        // With no drawable there is nothing to zoom, and end runs at once.
        if (getDrawable() == null) {
            end.run();
            return;
        }
        // The whole fitted picture is never smaller than a quarter of the view, so the scale
        // clamps to 1; for a centred fit the shift is then 0, which is the unzoomed view.
        ValueAnimator animator = zoomTo(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so end is not skipped then.
                end.run();
            }
        });
        animator.start();
    }

    /**
     * An animator (not started) that zooms and pans so that rect, in drawable coordinates, sits in
     * the middle of the view about a quarter of its shorter side large, within the scales 1 to the
     * attacher's maximum. The whole drawable thus gives the whole picture.
     */
    private ValueAnimator zoomTo(RectF rect) {
        // The picture fitted into the view: the image matrix without the attacher's zoom and pan.
        Matrix from = new Matrix();
        Matrix fitted = new Matrix();
        // The image matrix is supp times the base fit, so putting supp's inverse in front leaves
        // only the base fit.
        mAttacher.getSuppMatrix(from);
        from.invert(fitted);
        fitted.preConcat(getImageMatrix());
        RectF r = new RectF(rect);
        fitted.mapRect(r);
        float w = getWidth();
        float h = getHeight();
        // In a 1080 x 1920 view, a region 54 px wide when fitted gives 1080 / 4 / 54 = 5, capped
        // at the attacher's maximum; sides below 1 px count as 1, and the scale never goes below
        // 1.
        float scale = Math.max(1f, Math.min(mAttacher.getMaximumScale(), Math.min(w, h) / 4f / Math.max(1f, Math.max(r.width(), r.height()))));
        Matrix target = new Matrix();
        target.setScale(scale, scale);
        // The shift puts r's scaled centre at the view's centre: centerX * scale + tx = w / 2.
        target.postTranslate(w / 2f - r.centerX() * scale, h / 2f - r.centerY() * scale);
        float[] start = new float[9];
        float[] end = new float[9];
        from.getValues(start);
        target.getValues(end);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
        // Both ends are supplementary matrices acting on the fitted picture, which is why r was
        // mapped through the base fit; each frame blends the nine values linearly and makes the
        // result the attacher's zoom and pan.
        animator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            float[] values = new float[9];
            for (int i = 0; i < 9; i++) {
                values[i] = start[i] + (end[i] - start[i]) * f;
            }
            Matrix step = new Matrix();
            step.setValues(values);
            mAttacher.setDisplayMatrix(step);
        });
        return animator;
    }

    /**
     * The bucket: flies from (x, y) in the window to every unfilled region of color on flyView,
     * then hides it and runs end.
     */
    public void showFlyToRegionAnim(FlyView flyView, Runnable end, String color, int x, int y) {
        int[] flyLocation = new int[2];
        int[] location = new int[2];
        // Both window positions are read so that points can be moved from this view's coordinates
        // into flyView's.
        flyView.getLocationInWindow(flyLocation);
        getLocationInWindow(location);
        flyView.getPathMeasures().clear();
        // Only unfilled regions of color get a path; with none, the animation still runs and end
        // still follows.
        for (RegionInfo region : mRegionList) {
            if (!mFilled[region.number] && region.color.equals(color)) {
                float[] target = {region.rectF.centerX(), region.rectF.centerY()};
                // The label centre goes through the image matrix into this view's pixels at the
                // current zoom.
                getImageMatrix().mapPoints(target);
                Path path = new Path();
                // x and y are window coordinates; subtracting flyView's window position makes them
                // local to it.
                path.moveTo(x - flyLocation[0], y - flyLocation[1]);
                path.lineTo(target[0] + location[0] - flyLocation[0], target[1] + location[1] - flyLocation[1]);
                flyView.addPathMeasure(new PathMeasure(path, false));
            }
        }
        flyView.setPaintColor(Color.parseColor(color));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
        animator.addUpdateListener(animation -> {
            // flyView.progress goes from 0 to 1 over 800 ms, with a redraw requested on every
            // frame.
            flyView.progress = (float) animation.getAnimatedValue();
            flyView.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flyView.setVisibility(GONE);
                // The paths are cleared at the end as well as at the start, so none is left over
                // for the next flight.
                flyView.getPathMeasures().clear();
                end.run();
            }
        });
        animator.start();
    }

    /** The bucket's reward: fills every unfilled region of color, reporting each. */
    public void colorCurrentListAll(String color) {
        for (RegionInfo region : mRegionList) {
            // Each region is filled and reported on its own, and each queues its own save.
            if (!mFilled[region.number] && region.color.equals(color)) {
                fill(region, true);
            }
        }
    }

    /** Debug: fills every region of palette entry pos. */
    public void autoFill(int pos) {
        // Positions outside the palette do nothing.
        if (pos >= 0 && pos < mColorInfoList.size()) {
            colorCurrentListAll(mColorInfoList.get(pos).color);
        }
    }

    /** Debug: fills everything without telling the listener; the caller updates the palette. */
    public void colorAll() {
        for (RegionInfo region : mRegionList) {
            if (!mFilled[region.number]) {
                // With report false the listener stays quiet, but each region is still saved with
                // the progress reached at that moment.
                fill(region, false);
            }
        }
    }

    /** Debug: clears every fill and the stored progress; the caller updates the palette. */
    public void reset() {
        // Memory is cleared at once; the stored rows are deleted on the database thread.
        Arrays.fill(mFilled, false);
        mFilledCount = 0;
        mTipRegion = null;
        // With mDirty false, cleanup writes no thumbnail unless something is filled after the
        // reset.
        mDirty = false;
        App.postToDbThread(() -> mRegionManager.clear(mImageName));
        invalidate();
    }

    /**
     * Saves the picture's progress and its progress thumbnail (then the lists refresh). Runs on
     * the calling thread, which should not be the UI thread.
     */
    public void updateProgressInfo() {
        // Cleared first, so a fill made while the thumbnail renders sets it again and is written
        // next time.
        mDirty = false;
        mRegionManager.saveProgress(mImageName, mImagePath, getProgress());
        mRegionManager.saveThumbnail(mImageName, render(THUMBNAIL_WIDTH));
    }

    /**
     * The picture as painted so far, 2048 px wide, in the cache directory, as a FileProvider Uri;
     * null if it cannot be written.
     */
    public Uri doShare() {
        try {
            // The file name depends only on the picture, so sharing again overwrites the earlier
            // image.
            File file = new File(getContext().getCacheDir(), mImageName + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                render(2048).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The authority must match a FileProvider the app declares, or getUriForFile throws
            // and the catch returns null.
            return FileProvider.getUriForFile(getContext(), "color.coloring.number.paint.drawing.art.pixel.puzzle", file);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    /** Stops the hint and, when something was filled, writes the progress and its thumbnail. */
    public void cleanup() {
        if (mTipsAnim != null) {
            mTipsAnim.cancel();
        }
        if (mDirty) {
            App.postToDbThread(this::updateProgressInfo);
        }
    }

    /**
     * Debug: writes <svg dir>/<name>_ids.svg, the picture in design units with each fill region's
     * id made anew from the largest square found inside it (see labelBox) and line art under
     * LINE_ID. Curves come out as short straight lines.
     */
    public void createSvgWithIds() throws IOException {
        // Dividing by k turns Sharp pixels back into design units, the form onSvgElement
        // multiplies by k when it reads ids.
        float k = mSharp.scale;
        // Locale.US keeps '.' as the decimal mark, so the numbers read back the same on any
        // device.
        StringBuilder svg = new StringBuilder(String.format(Locale.US, "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 %.2f %.2f\">\n",
                sharpDrawable.getIntrinsicWidth() / k, sharpDrawable.getIntrinsicHeight() / k));
        for (RegionInfo region : mRegionList) {
            // The id is the label box in design units to two decimals; box (20, 40, 60, 80) at k 2
            // gives "10.00_20.00_30.00_40.00".
            RectF box = labelBox(region.getRegion());
            appendPath(svg, String.format(Locale.US, "%.2f_%.2f_%.2f_%.2f", box.left / k, box.top / k, box.right / k, box.bottom / k), region.color, region.path, k);
        }
        for (RegionPath line : mLineList) {
            // Line art is written under LINE_ID, so reading the file sorts it back into mLineList.
            appendPath(svg, LINE_ID, line.name, line.path, k);
        }
        svg.append("</svg>\n");
        try (Writer writer = new FileWriter(new File(PathUtils.getSvgLocalDir(), mImageName + "_ids.svg"))) {
            writer.write(svg.toString());
        }
    }

    private static void appendPath(StringBuilder svg, String id, String color, Path path, float k) {
        // Even-odd paths keep their rule, so holes stay open.
        svg.append("<path id=\"").append(id).append("\" fill=\"").append(color)
                .append(path.getFillType() == Path.FillType.EVEN_ODD ? "\" fill-rule=\"evenodd" : "").append("\" d=\"");
        // Three numbers a point: fraction of the length, x, y; a repeated fraction starts a contour.
        float[] points = path.approximate(0.5f);
        // Fractions 0, 0.5, 0.5 give M, L, M: the repeated 0.5 marks the jump to a new contour.
        for (int i = 0; i < points.length; i += 3) {
            svg.append(i == 0 || points[i] == points[i - 3] ? 'M' : 'L')
                    .append(String.format(Locale.US, "%.2f %.2f ", points[i + 1] / k, points[i + 2] / k));
        }
        svg.append("\"/>\n");
    }

    /**
     * The largest square found inside region: squares centred on an 11 x 11 grid over its bounds,
     * each grown a pixel at a time while it stays inside.
     */
    private static RectF labelBox(Region region) {
        Rect bounds = region.getBounds();
        // A zero-size box at the bounds' centre, returned when no grid point fits even a 2 x 2
        // square.
        RectF best = new RectF(bounds.centerX(), bounds.centerY(), bounds.centerX(), bounds.centerY());
        for (int i = 1; i < 12; i++) {
            for (int j = 1; j < 12; j++) {
                // Grid points lie at 1/12 to 11/12 of the bounds; a width of 120 gives x offsets
                // 10, 20 and so on up to 110.
                int cx = bounds.left + bounds.width() * i / 12;
                int cy = bounds.top + bounds.height() * j / 12;
                // Each point tries only squares bigger than the best so far, so best never shrinks
                // and a point that cannot beat it in one step is dropped.
                int half = (int) (best.width() / 2) + 1;
                // DIFFERENCE leaves the part of the square outside region and returns true when
                // that part is not empty, so the loop runs while the square lies wholly inside.
                while (!new Region(cx - half, cy - half, cx + half, cy + half).op(region, Region.Op.DIFFERENCE)) {
                    best.set(cx - half, cy - half, cx + half, cy + half);
                    half++;
                }
            }
        }
        return best;
    }

    /** The picture painted so far on white, width pixels wide, without numbers or marks. */
    private Bitmap render(int width) {
        // Width 500 for a 2000 x 3000 picture gives scale 0.25 and a 500 x 750 bitmap.
        float scale = (float) width / sharpDrawable.getIntrinsicWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, Math.round(sharpDrawable.getIntrinsicHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // Without marks there are no numbers, grey or hint, so thumbnails and shares show only
        // paint and lines.
        drawPicture(canvas, false);
        return bitmap;
    }

    /**
     * White, then the filled regions (and, with marks, the chosen colour's grey and the hint's
     * mark), the line art, and with marks the number of every unfilled region in its label box (and
     * while App.isLoading, the debug label points).
     * Paints are made here, because thumbnails are drawn off the UI thread.
     */
    private void drawPicture(Canvas canvas, boolean marks) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, sharpDrawable.getIntrinsicWidth(), sharpDrawable.getIntrinsicHeight(), paint);
        for (RegionInfo region : mRegionList) {
            if (mFilled[region.number]) {
                // With a texture the shader supplies the pixels and only the colour's alpha still
                // counts; without one the flat colour shows.
                paint.setShader(mTexture);
                paint.setColor(Color.parseColor(region.color));
            } else if (marks && region == mTipRegion) {
                // The hint mark is at most 200 of 255 opacity, scaled by mTipAlpha.
                paint.setColor(Color.argb((int) (200 * mTipAlpha), 255, 152, 151));
            } else if (marks && region.colorNumber == mPreFillNumber) {
                // Only unfilled regions reach this branch, because filled ones took the first.
                paint.setColor(Color.LTGRAY);
            } else {
                continue;
            }
            canvas.drawPath(region.path, paint);
            // The shader is cleared after each path, so the hint, the grey and the line art draw
            // in plain colour.
            paint.setShader(null);
        }
        for (RegionPath line : mLineList) {
            // Line colours were set at parse time to a colour that parses, or to #000000.
            paint.setColor(Color.parseColor(line.name));
            canvas.drawPath(line.path, paint);
        }
        if (!marks) {
            return;
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        for (RegionInfo region : mRegionList) {
            if (!mFilled[region.number]) {
                String text = String.valueOf(region.colorNumber);
                // The size fits the label box: at most 80% of its height, and about 0.6 of the
                // size per character across; a 40 x 30 box with "12" gives min(24, 33.3) = 24.
                paint.setTextSize(Math.min(region.rectF.height() * 0.8f, region.rectF.width() / (0.6f * text.length())));
                // Lowering the baseline by 0.35 of the text size puts the digits roughly at the
                // box's vertical centre.
                canvas.drawText(text, region.rectF.centerX(), region.rectF.centerY() + paint.getTextSize() * 0.35f, paint);
            }
        }
        if (App.getInstance().isLoading) {
            // Debug (btn_green_point): each region's label point, the centre of its label box.
            paint.setColor(Color.GREEN);
            for (RegionInfo region : mRegionList) {
                canvas.drawCircle(region.rectF.centerX(), region.rectF.centerY(), 3, paint);
            }
        }
    }

    /** What the ImageView shows and zooms: the picture as painted so far, at Sharp's size. */
    private class PaintDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            // Every draw repaints the whole picture from current state, so invalidating the view
            // is enough to show a fill.
            drawPicture(canvas, true);
        }

        @Override
        public int getIntrinsicWidth() {
            // The same size as Sharp's drawable, so tap fractions, zoom targets and label boxes
            // share one coordinate system.
            return sharpDrawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return sharpDrawable.getIntrinsicHeight();
        }

        /**
         * Alpha and colour filters are ignored; the picture always draws as it is.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // True because drawPicture first covers the whole drawable with white.
            return PixelFormat.OPAQUE;
        }
    }
}
