/*
 * Draws a SeekBar's step numbers in a band under the bar. The constructor reserves that band as
 * extra bottom padding, sized from a 12 sp font. onDraw then places each number at the thumb
 * position for that step, reading getMax and getProgress on every pass.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar with its step numbers written under the bar. The steps are 0 to android:max; up to 10
 * steps each gets a number, above that every max/10-th step (rounded up) does, e.g. max 100 shows
 * 0, 10, ..., 100. The selected step's number is drawn bold and in the accent colour.
 */
public class SeekBarWithNumber extends SeekBar {
    private Paint numberPaint;
    private int numberHeight;

    public SeekBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(12 * Resources.getSystem().getDisplayMetrics().scaledDensity);
        // Rounded up so the band is never shorter than one line of text, including descenders.
        numberHeight = (int) Math.ceil(numberPaint.getFontSpacing());
        // The numbers get their own band below the bar: SeekBar centres the bar inside the
        // padding, so extra bottom padding moves the bar up by that band.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + numberHeight);
    }

    public void setDefaultSelected(int value) {
        // Forwards to setProgress, which clamps to 0..max, so an out-of-range value selects an end
        // step.
        setProgress(value);
    }

    public int getCurrentValue() {
        return getProgress();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMax();
        // Without this return, max 0 gives step 0 and the loop below would never end.
        if (max <= 0) {
            return;
        }
        // Rounds max/10 up, so for max 25 the step is 3 and the numbers are 0, 3, ..., 24. The
        // last number falls short of 25 whenever max is not a multiple of step.
        int step = (max + 9) / 10;
        // The thumb centre runs from the left padding to the width minus the right padding, so
        // step i sits at the same fraction i / max of that span.
        float left = getPaddingLeft();
        float span = getWidth() - getPaddingLeft() - getPaddingRight();
        // The band starts at the bottom of the content area. Adding numberHeight and subtracting
        // descent puts the text's descent on the band's lower edge.
        float baseline = getHeight() - getPaddingBottom() + numberHeight - numberPaint.descent();
        for (int i = 0; i <= max; i += step) {
            // Only a labelled step can be selected: with max 25 and progress 4, no number is
            // highlighted.
            boolean selected = i == getProgress();
            numberPaint.setFakeBoldText(selected);
            numberPaint.setColor(Color.parseColor(selected ? "#FF9897" : "#949494"));
            canvas.drawText(String.valueOf(i), left + span * i / max, baseline, numberPaint);
        }
    }
}
