/*
 * Draws a countdown ring: startCountdown runs a linear animator from 0 to 100 over countdownTime
 * seconds, and each update turns the progress into sweepAngle and redraws. onDraw draws the part
 * of the ring still left, plus the whole seconds remaining in its centre. arcBounds is only built
 * in onLayout, so the view must be laid out before it is drawn. When the animator ends or is
 * cancelled, the listener's onCountdownEnd is called and clicks are turned back on.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import color.coloring.number.paint.drawing.art.pixel.puzzle.R;

import pixel.art.paint.color.by.number.draw.util.ImageLoader;

public class CountDownView extends View {

    public interface CountDownListener {
        void onCountdownEnd();
    }

    private Paint paint;
    private RectF arcBounds;
    private int arcColor; // 圆弧颜色
    private float strokeWidth; // 圆弧宽度
    private int textSize; // 文字大小
    private int textColor; // 文字颜色
    private int countdownTime; // 倒计时时间
    /**
     * Elapsed part of the ring in whole degrees, from 0 at the start to 360 at the end; onDraw
     * derives both the arc and the displayed number from it.
     */
    private float sweepAngle = 0; // 扇形角度
    private int viewWidth;
    private int viewHeight;

    private ValueAnimator animator;

    private CountDownListener listener;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attribute defaults are a ring width of 40 (read as a plain float, not a dimension), 20dp
        // text and a 60-second countdown.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        arcColor = a.getColor(R.styleable.CountDownView_ringColor, context.getResources().getColor(2131099703));
        strokeWidth = a.getFloat(R.styleable.CountDownView_ringWidth, 40);
        textSize = a.getDimensionPixelSize(R.styleable.CountDownView_progressTextSize, ImageLoader.dpToPx(context, 20));
        textColor = a.getColor(R.styleable.CountDownView_progressTextColor, context.getResources().getColor(2131099703));
        countdownTime = a.getInteger(R.styleable.CountDownView_countdownTime, 60);
        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // Without this, a plain View may skip onDraw, and the ring would never appear.
        setWillNotDraw(false);

    }

    /**
     * 创建属性动画
     */
    private ValueAnimator createAnimator(long duration) {
        // Runs from 0 to 100 linearly with no repeat, so the animated value is simply the
        // percentage of elapsed time.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        return animator;
    }

    /**
     * 开始倒计时
     */
    public void startCountdown() {

        if (animator != null) {
            if (animator.isRunning()) {
                // Ending a running animator still fires its end listener, so a restart reports
                // onCountdownEnd for the old countdown.
                animator.end();
            }
        }

        // Clicks stay off while counting; onAnimationEnd turns them back on. Turned off only after
        // the old countdown's end, which turns them on.
        setClickable(false);

        // Converts seconds to milliseconds, for example 60 becomes 60000.
        animator = createAnimator(countdownTime * 1000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is cast to int, so updates move in whole degrees: progress 50.3 gives
                // 181.08, stored as 181.
                float progress = (float) animation.getAnimatedValue();
                sweepAngle = (int) ((progress / 100f) * 360);
                invalidate();
            }
        });
        animator.start();

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (null != listener) {
                    listener.onCountdownEnd();
                }

                setClickable(true);
            }
        });

    }

    /***
     * 停止倒计时
     */
    public void cancelCountdown() {
        if (animator != null) {
            if (animator.isRunning()) {
                // Cancelling also reaches onAnimationEnd, so onCountdownEnd fires and clicks come
                // back on.
                animator.cancel();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制圆弧
        paint.setColor(arcColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        float start = -90;
        // The negative sweep draws counter-clockwise from the top, so the drawn arc is the part
        // remaining. At sweepAngle 90, sweep is -270 and three quarters of the ring show.
        float sweep = sweepAngle - 360;
        canvas.drawArc(arcBounds, start, sweep, false, paint);

        // 绘制文字
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // With countdownTime 60 and sweepAngle 90, this shows 60 - (int)(0.25 * 60) = 45. At 360
        // it shows 0.
        String textToDraw = countdownTime - (int) ((sweepAngle / 360) * countdownTime) + "";
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Moves the baseline so that the text's top-to-bottom metrics are centred on the ring's
        // vertical centre.
        int baseline = (int) ((arcBounds.bottom + arcBounds.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2);
        canvas.drawText(textToDraw, arcBounds.centerX(), baseline, textPaint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Insets by half the stroke so the stroke stays inside the view. A 200x200 view with
        // stroke 40 gets bounds from 20 to 180.
        arcBounds = new RectF(strokeWidth / 2f, strokeWidth / 2f, viewWidth - strokeWidth / 2f, viewHeight - strokeWidth / 2f);
    }

    public void setAddCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * The next startCountdown reads this for its duration, while every onDraw reads it for the
     * number shown, so a change mid-countdown alters the displayed seconds at once.
     */
    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }

}
