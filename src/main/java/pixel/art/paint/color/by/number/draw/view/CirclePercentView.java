/*
 * Draws four layers from one int: a white disc, a light grey full ring, a rounded arc for the
 * share done, and bold percentage text. All are sized from the view's shorter side, so the ring
 * stays round in any rectangle. The paints are made once in the constructor. Only the text size is
 * set on each draw, because it depends on the view size.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring over a white disc, with the percentage written in the middle. The ring starts at
 * the top and runs clockwise, e.g. 25 fills the top-right quarter.
 */
public class CirclePercentView extends View {
    private int percentage;
    private Paint discPaint;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private RectF arcBounds = new RectF();

    public CirclePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2.5 dp at the system display density, shared by the track and the arc so the two line
        // up.
        float strokeWidth = dpToPx(2.5f);

        discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        discPaint.setStyle(Paint.Style.FILL);
        discPaint.setColor(Color.WHITE);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#E8E8E8"));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FF9897"));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.parseColor("#FF9897"));
    }

    /**
     * 0 to 100; the callers show a done icon instead from 100 on.
     */
    public void setPercentage(int percentage) {
        this.percentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The stroke is centred on the ring's edge, so the ring is inset by half of it to stay
        // inside the view.
        float radius = (size - trackPaint.getStrokeWidth()) / 2f;
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        canvas.drawCircle(centerX, centerY, radius, discPaint);
        canvas.drawCircle(centerX, centerY, radius, trackPaint);
        // The sweep is 3.6 degrees per percent; 25 gives 90 degrees, from -90 (twelve o'clock) to
        // 0 (three o'clock).
        canvas.drawArc(arcBounds, -90, 360f * percentage / 100f, false, progressPaint);

        // "100%" is the widest text, so the size keeps even that inside the ring.
        textPaint.setTextSize(size * 0.26f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting half of ascent plus descent centres the glyphs on centerY; ascent -20 and
        // descent 6 put the baseline 7 px below the centre.
        float baseline = centerY - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(percentage + "%", centerX, baseline, textPaint);
    }

    private float dpToPx(float dp) {
        // Uses the system resources, not the view's context, so the density is the device default.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
