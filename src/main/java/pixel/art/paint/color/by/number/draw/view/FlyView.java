/*
 * Animates short glowing trails along a list of paths. Callers add PathMeasures, set progress (0
 * to 1) and a colour, and invalidate the view. Each draw then cuts from every path the piece
 * between 15% of its length behind progress and progress itself. Where there are few paths, that
 * piece is shaded from the full colour at the head to 30% alpha at the tail. The Path and Paint
 * are created in onFinishInflate, so setPaintColor and drawing rely on the view having been
 * inflated.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;

public class FlyView extends View {
    /**
     * Fraction of each path's length that the trail's head has reached; values of 1 or more pin
     * the head at the path's end.
     */
    public float progress;
    public Paint pathPaint;
    public float[] pathPoints;
    private int gradientColor;
    private int paintColor;
    private ArrayList<PathMeasure> pathMeasures = new ArrayList<>();
    private Path path;
    private float[] startPos = new float[2];
    private float[] endPos = new float[2];
    private LinearGradient gradient;

    public FlyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FlyView(Context context) {
        super(context);
    }

    // Draws the trailing segment of each path; gradients only when there are few paths.
    private void drawPaths(Canvas canvas) {
        long start = System.currentTimeMillis();
        if (pathMeasures == null || pathMeasures.isEmpty()) {
            return;
        }
        int i = 0;

        // The loop stops after index 100, so at most 101 paths are drawn per frame.
        for (i = 0; i < pathMeasures.size() && i <= 100; i++) {
            PathMeasure measure = pathMeasures.get(i);
            Float stop;
            // For a path of length 200 at progress 0.5, stop is 100 and tailStart is 0.35 * 200 =
            // 70, so the segment from 70 to 100 is drawn. Below progress 0.15, the tail starts at
            // 0.
            if (progress >= 1) {
                stop = measure.getLength();
            } else {
                stop = progress * measure.getLength();
            }

            Float tailStart;
            if (progress - 0.15f >= 0) {
                tailStart = (progress - 0.15f) * measure.getLength();
            } else {
                tailStart = 0f;
            }

            path.reset();
            measure.getSegment(tailStart, stop, path, true);
            // Above 80 paths, each segment is drawn in the plain paint colour, skipping position
            // lookups and gradient allocation.
            if (pathMeasures.size() > 80) {
                canvas.drawPath(path, pathPaint);
                pathPaint.setShader(null);
                continue;
            }
            //获尾
            measure.getPosTan(tailStart, startPos, null);
            measure.getPosTan(stop, endPos, null);

            // The gradient runs from the head (endPos) in paintColor to the tail (startPos) in the
            // faded colour, and CLAMP holds the end colours beyond those points.
            gradient = new LinearGradient(endPos[0], endPos[1], startPos[0], startPos[1], paintColor, gradientColor, Shader.TileMode.CLAMP);
            pathPaint.setShader(gradient);
            canvas.drawPath(path, pathPaint);
            pathPaint.setShader(null);
        }

        com.pixplicity.sharp.LogUtil.i("jdoe", " fly draw cost==" + (System.currentTimeMillis() - start) + " mPathMeasureList size==" + pathMeasures.size() + " i==" + i);
    }

    // Replaces the alpha channel of color with the given 0..1 alpha.
    public static int withAlpha(float alpha, int color) {
        // Alpha is clamped to 0..1 and scaled to a byte. For example, 0.3 gives (int)76.5 = 76 in
        // the top byte, and the colour's RGB is kept.
        alpha = Math.min(1, Math.max(0f, alpha));

        return ((int) (alpha * 255.0f) << 24) + (color & 0x00ffffff);
    }

    public void addPathMeasure(PathMeasure measure) {
        pathMeasures.add(measure);
    }

    /**
     * Returns the live list, so changes made by callers affect what the next draw shows.
     */
    public ArrayList<PathMeasure> getPathMeasures() {
        return pathMeasures;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPaths(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // One Path is reused for every segment, being reset before each getSegment call.
        path = new Path();
        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(ImageLoader.dpToPx(App.getAppContext(), 4));
        pathPaint.setAntiAlias(true);
    }

    public void setPaintColor(int color) {
        paintColor = color;
        // The tail colour is the same colour at 30% alpha.
        gradientColor = withAlpha(.3f, color);
        pathPaint.setColor(paintColor);
    }


}
