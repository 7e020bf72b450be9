/*
 * Plays a looping fill-in animation of region paths into an offscreen square bitmap, and onDraw
 * copies that bitmap onto the view. setRegionData copies and scales the fill and line paths from
 * an ImageResultInfo and may load a tiled texture shader. startAnimation then runs a worker thread
 * that draws the line layer at the start of each cycle, adds one fill region every 60 ms and calls
 * postInvalidate. The animating flag and animThread are shared between the UI thread and the
 * worker, and clearing the flag ends the worker loop.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.bean.ImageResultInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionPath;
import pixel.art.paint.color.by.number.draw.event.RegionAnimEvent;
import pixel.art.paint.color.by.number.draw.util.PathUtils;

public class RegionAnimView extends View {
    public static final String pathSeparator = File.separator;
    private ArrayList<RegionPath> lineRegions;
    private ArrayList<RegionPath> fillRegions;
    private boolean animating;
    private int viewSize;
    /**
     * Index of the next fill region to draw; the worker wraps it back to 0 once it passes the end
     * of fillRegions.
     */
    private int animIndex = 0;
    /**
     * Factor from source units to view pixels: width/500, or size/512 once loadShader finds a
     * texture.
     */
    private float scale = 1;
    private float layoutScale = 1;
    private Canvas canvas;
    private Bitmap canvasBitmap;
    /**
     * Marks the current worker; an older worker that sees a different thread here leaves its loop.
     */
    private volatile Thread animThread;
    private Paint paint;
    private ImageResultInfo imageInfo;
    private BitmapShader shader;

    public RegionAnimView(Context context) {
        super(context);
    }

    public RegionAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RegionAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the bitmap now only if viewSize is known, then relies on a one-shot layout listener
     * to rebuild it at the real width. A new Paint each call drops any earlier color or shader
     * state.
     */
    private void initCanvas() {
        if (viewSize != 0) {
            canvasBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(canvasBitmap);
        }
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            layoutScale = 1f;
                            viewSize = getWidth();
                            // The bitmap is square at the view's width. A width of 0 makes
                            // createBitmap throw, which is caught and leaves the previous bitmap
                            // in place.
                            canvasBitmap = Bitmap.createBitmap(viewSize, viewSize, Bitmap.Config.ARGB_8888);
                            scale = getWidth() * 1f / 500;
                            canvas = new Canvas(canvasBitmap);
                        } catch (Exception e) {
                        }

                        // Removing the listener after its first run keeps later layouts from
                        // replacing a bitmap the worker is drawing into. The removal method was
                        // renamed at API 16.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Only clears the flag: the worker stops at its next loop check and is not joined.
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is shown unless animating. A missing or recycled bitmap is rebuilt here on the
        // UI thread.
        if (animating) {
            if (canvasBitmap == null || canvasBitmap.isRecycled()) {
                initCanvas();
            }
            // White background first, so transparent parts of the bitmap show white.
            canvas.drawColor(Color.WHITE);
            if (canvasBitmap != null) {
                canvas.drawBitmap(canvasBitmap, 0, 0, null);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initCanvas();
    }

    /**
     * Loads <svg dir>/<name>.png, scales it by size/2048 and tiles it as a repeating shader,
     * returning the scaled width or 0. For size 1024 the tile scale is 0.5, so a 2048-px texture
     * becomes 1024 px. Needs imageInfo set first; setRegionData does that.
     */
    public int loadShader(float size) {
        int textureWidth = 0;
        Shader.TileMode tileMode = Shader.TileMode.REPEAT;
        if (imageInfo.name != null) {
            File shaderFile = new File(PathUtils.getSvgLocalDir() + "/" + imageInfo.name + ".png");
            com.pixplicity.sharp.LogUtil.i("jdoe", "shaderFile path =" + shaderFile.getAbsolutePath() + " exists=" + shaderFile.exists());
            if (shaderFile.exists()) {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeFile(shaderFile.getAbsolutePath());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                com.pixplicity.sharp.LogUtil.i("jdoe", " shaderFile path" + shaderFile.getAbsolutePath() + " shaderFile.exists()==>>" + shaderFile.exists() + " bitmap==" + bitmap);
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    float tileScale = size / 2048f;
                    matrix.postScale(tileScale, tileScale);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    textureWidth = bitmap.getWidth();
                    shader = new BitmapShader(bitmap, tileMode, tileMode);
                }
            }
        }
        if (textureWidth > 0) {
            // Run before setRegionData builds its matrix, so a found texture changes the path
            // scale too. For size 1000 that is 1.953 instead of 2.0.
            scale = size * 1f / 512;
        }
        return textureWidth;
    }

    /**
     * Does nothing when there are no fill regions, or when a worker exists and animating is still
     * true.
     */
    public void startAnimation() {
        if (fillRegions != null && fillRegions.size() > 0) {
            if (animThread == null || !animating) {
                // A worker stopped just before may still be in its sleep: it ends at its loop
                // check, being no longer animThread, and the new one waits for that, so two never
                // draw at once.
                final Thread previous = animThread;
                animThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (previous != null) {
                                previous.join();
                            }
                        } catch (InterruptedException e) {
                            return;
                        }
                        while (animating && animThread == this) {
                            try {
                                Thread.sleep(60);
                                // After the last region the canvas is cleared and the cycle
                                // restarts. With 3 regions, ticks draw indexes 0, 1 and 2, and the
                                // next tick clears, redraws the lines and draws region 0.
                                if (animIndex >= fillRegions.size()) {
                                    animIndex = 0;
                                    canvas.drawColor(Color.WHITE);
                                }
                                canvas.save();
                                // each cycle starts with the line layer, then adds one fill region per tick
                                if (animIndex == 0) {
                                    for (int i = 0; i < lineRegions.size(); i++) {
                                        try {
                                            // The region name holds a color string; one that does
                                            // not parse falls back to black.
                                            paint.setColor(Color.parseColor(lineRegions.get(i).name));
                                        } catch (Exception e) {
                                            paint.setColor(Color.BLACK);
                                        }
                                        canvas.drawPath(lineRegions.get(i).path, paint);
                                    }
                                }
                                if (animIndex < fillRegions.size()) {
                                    // The texture replaces the region color. It is cleared after
                                    // the draw so the next line layer uses plain colors.
                                    if (shader != null) {
                                        paint.setShader(shader);
                                    } else {
                                        try {
                                            paint.setColor(Color.parseColor(fillRegions.get(animIndex).name));
                                        } catch (Exception e) {
                                            paint.setColor(Color.WHITE);
                                        }
                                    }
                                    canvas.drawPath(fillRegions.get(animIndex).path, paint);
                                    paint.setShader(null);
                                }
                                canvas.restore();
                                // postInvalidate is the form that can be called from this worker
                                // thread.
                                postInvalidate();
                                animIndex++;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Set before the start: a worker started first could read false and end at once.
                animating = true;
                animThread.start();
            }
        }
    }

    public void stopAnimation() {
        animating = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RegionAnimEvent e) {
    }

    /**
     * Copies every path so the source paths in imageInfo stay untouched. It maps each copy by
     * scale/mScale: with mScale 2 and size 1000 without a texture, the factor is 2/2 = 1.
     */
    public void setRegionData(ImageResultInfo imageInfo, float size) {
        try {
            this.imageInfo = imageInfo;
            fillRegions = new ArrayList<>();
            lineRegions = new ArrayList<>();
            Matrix matrix = new Matrix();
            scale = size * 1f / 500;
            loadShader(size);
            matrix.postScale(1f / imageInfo.mScale * scale, 1f / imageInfo.mScale * scale);
            // List order here sets the order in which regions fill during the animation.
            for (RegionPath item : this.imageInfo.mRegionList) {
                RegionPath each = new RegionPath();
                each.path = new Path(item.path);
                each.name = item.name;
                each.path.transform(matrix);
                fillRegions.add(each);
            }
            for (RegionPath item : this.imageInfo.mLineList) {
                RegionPath each = new RegionPath();
                each.path = new Path(item.path);
                each.name = item.name;
                each.path.transform(matrix);
                lineRegions.add(each);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
