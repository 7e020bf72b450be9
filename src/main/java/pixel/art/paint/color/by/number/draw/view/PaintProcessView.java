/*
 * Draws a round progress badge. setValues stores a fill colour, a number and a sweep angle from
 * progress/maxValue, then requests a redraw. Each onDraw recomputes the centre and refreshes the
 * paint colours, then draws a faint full ring, the progress arc from twelve o'clock clockwise, a
 * filled centre circle and the number. The number is black or white depending on how bright the
 * fill is.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class PaintProcessView extends View {
    private String fillColor = "#949494"; // 中间填充色
    private int value; // 进度值
    private String progressColor = "#FF9897"; // 进度条填充色
    private Paint trackPaint;
    private Paint fillPaint;
    private String trackColor = "#E8E8E8"; // 进度滚动条填充色
    private Paint textPaint;
    private float centerX;
    private float centerY;
    /**
     * Canvas angles start at three o'clock and run clockwise, so 270 starts the arcs at twelve
     * o'clock.
     */
    private float startAngle = 270f;
    private float tickAngle = 45f; // 固定
    private float fullSweep = 360f; // 总 360
    private float progressSweep = 90f; // 进度扫过的角度
    /**
     * Used as raw pixels in the arc inset, but as dp for the stroke width.
     */
    private float strokeInset = 3;

    public PaintProcessView(Context context) {
        this(context, null);
    }

    public PaintProcessView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaintProcessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawProgressArc(Canvas canvas) {
        // The ring is inset by strokeInset plus 5dp on every side from the view's edges.
        RectF arcBounds = new RectF(strokeInset + dpToPx(5), strokeInset + dpToPx(5), getWidth() - strokeInset
                - dpToPx(5), getHeight() - strokeInset - dpToPx(5));
        canvas.drawArc(arcBounds, startAngle, fullSweep, false, trackPaint);
        // trackPaint is reused for the progress arc. Setting this colour makes it opaque, and
        // initPaints restores the track colour and alpha on the next draw.
        trackPaint.setColor(Color.parseColor(progressColor));
        canvas.drawArc(arcBounds, startAngle, progressSweep, false, trackPaint);
    }

    private void drawCenterCircle(Canvas canvas) {
        // The radius depends only on width, leaving 8dp each side. A 100px-wide view at density 2
        // gets (100 - 32) / 2 = 34.
        float radius = (getWidth() - dpToPx(8) * 2) / 2f;
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
    }

    private void drawValueText(Canvas canvas) {
        Rect textBounds = new Rect();
        String text = String.valueOf(value);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The text is centre-aligned on centerX, with its baseline 4dp below the centre.
        canvas.drawText(String.valueOf(value), centerX, centerY + dpToPx(4), textPaint);
    }

    private void initPaints() {
        if (trackPaint == null) {
            trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            trackPaint.setAntiAlias(true);
            trackPaint.setStrokeJoin(Paint.Join.ROUND);
            trackPaint.setStrokeCap(Paint.Cap.ROUND);
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setStrokeWidth(dpToPx(strokeInset));
        }
        // Set on every draw, outside the null check, because drawProgressArc leaves the progress
        // colour on this paint.
        trackPaint.setColor(Color.parseColor(trackColor));
        // Set after setColor, which gives the paint the colour's own, opaque alpha.
        trackPaint.setAlpha(100);
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.parseColor("#FFFFFF"));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(dpToPx(12));
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
        }

        int color;
        try {
            color = Color.parseColor(fillColor);
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            // Any channel above 125 counts as a light fill and gets black text. The default
            // #949494 has channels of 148, so its text is black.
            if (r > 125 || g > 125 || b > 125) {
                textPaint.setColor(Color.parseColor("#000000"));
            } else {
                textPaint.setColor(Color.parseColor("#FFFFFF"));
            }
            fillPaint.setColor(color);
        } catch (Exception e) {
            fillPaint.setColor(Color.parseColor("#ffffff"));
        }
    }

    public float dpToPx(float dp) {
        // Uses the system display density rather than the view's own context.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return dp * density;
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The integer division drops any half pixel: a width of 101 gives a centre of 50.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        initPaints();
        drawProgressArc(canvas);
        drawCenterCircle(canvas);
        drawValueText(canvas);
    }

    public void setValues(int value, int maxValue, int progress, String color) {
        this.fillColor = color;
        // Progress above maxValue is capped, so the arc never exceeds a full turn. For example, 3
        // of 12 gives 90 degrees, and 15 of 12 gives 360.
        progress = progress > maxValue ? maxValue : progress;
        float sweepAngle = ((float) progress / maxValue) * fullSweep;
        this.value = value;
        this.progressSweep = sweepAngle;
        postInvalidate();
    }

}
