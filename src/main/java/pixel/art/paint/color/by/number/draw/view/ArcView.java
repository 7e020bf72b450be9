/*
 * Draws a filled header shape: a rectangle across the top with a downward quadratic bulge below
 * it, whose depth comes from the arcHeight attribute. Colors come from XML attributes and are
 * painted as a horizontal gradient that is rebuilt whenever the size changes, so equal start and
 * end colors give a solid fill. Size is taken only from exact measure specs.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import color.coloring.number.paint.drawing.art.pixel.puzzle.R;

public class ArcView extends View {
    private int width;
    private int height;
    private int arcHeight;
    private Rect bounds = new Rect(0, 0, 0, 0);
    private int startColor, endColor;
    private LinearGradient gradient;
    private Paint paint;
    private Path arcPath = new Path();

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ArcView);
        arcHeight = ta.getDimensionPixelSize(R.styleable.ArcView_arcHeight, 0);
        startColor = ta.getColor(R.styleable.ArcView_startColor, Color.parseColor("#FF9897"));
        // Defaulting endColor to startColor makes the gradient a single color when only one color
        // is set.
        endColor = ta.getColor(R.styleable.ArcView_endColor, startColor);

        paint = new Paint();
        paint.setAntiAlias(true);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(startColor);
        // The rectangle stops arcHeight above the bottom, leaving that band for the curve.
        bounds.set(0, 0, width, height - arcHeight);
        canvas.drawRect(bounds, paint);
        arcPath.moveTo(0, height - arcHeight);
        // The control point sits at the bottom centre, and a quadratic curve's midpoint reaches
        // halfway to it: with height 200 and arcHeight 40, the rectangle ends at 160 and the curve
        // dips to 180. Filling closes the path with a straight line between the two edge points.
        arcPath.quadTo(width >> 1, height, width, height - arcHeight);
        canvas.drawPath(arcPath, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode  = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // For any mode other than EXACTLY, width and height keep their last value, which starts at
        // 0.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader spans the full measured width from left to right and replaces the RGB of the
        // solid color set in onDraw wherever the paint fills.
        gradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }
}
