/*
 * Passes text-size and line-limit changes on to the AutofitHelper, which does the shrinking. Each
 * override first lets TextView apply the value and then hands it to the helper. The null check
 * skips that step while TextView's constructor is still running.
 */
package me.grantland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text shrinks to fit its width and line limit, through AutofitHelper. The XML
 * attributes minTextSize, precision and sizeToFit are read by the helper.
 */
public class AutofitTextView extends TextView {

    /**
     * Null while TextView's own constructor runs, which may already call the overrides below.
     */
    private AutofitHelper helper;

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = AutofitHelper.createFromAttributes(this, attrs, 0);
    }

    /**
     * The size set here becomes the helper's original size, the one it restores when disabled.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (helper != null) {
            helper.setTextSize(unit, size);
        }
    }

    @Override
    public void setLines(int lines) {
        // The helper gets a fixed line count as a maximum, just like setMaxLines.
        super.setLines(lines);
        if (helper != null) {
            helper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (helper != null) {
            helper.setMaxLines(maxLines);
        }
    }
}
