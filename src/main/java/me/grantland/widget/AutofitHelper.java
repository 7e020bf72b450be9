/*
 * Shrinks a TextView's text size so the text fits the view's inner width within a line limit. The
 * factory reads the optional sizeToFit, minTextSize and precision attributes. Enabling hooks a
 * text watcher and a layout listener onto the view, so each text edit or layout pass calls
 * resizeText. A fit measures the text at the maximum size and, if it overflows, binary-searches a
 * smaller size with StaticLayout, then clamps the result to the minimum. Listeners hear each size
 * change, and disabling detaches both hooks and restores the original size.
 */
package me.grantland.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class AutofitHelper {

    private TextView textView;
    /**
     * Scratch paint that copies the view's paint before each fit, so trial sizes are measured here
     * and never set on the view's own paint.
     */
    private TextPaint textPaint;

    private boolean enabled;
    /**
     * True only while fitTextToView runs; setTextSize returns early while it is set, so a call
     * arriving during a fit is not stored as the original size.
     */
    private boolean isUpdating;

    /**
     * Size in px captured at construction or through setTextSize; it is the initial maxTextSize
     * and is put back when fitting is disabled.
     */
    private float originalTextSize;
    private float minTextSize;
    private float maxTextSize;
    /**
     * The search stops once its low/high interval is narrower than this many px; smaller values
     * mean more layout passes.
     */
    private float precision;
    /**
     * Zero, negative or Integer.MAX_VALUE means no line limit, and fitTextToView then leaves the
     * size alone.
     */
    private int maxLines;

    /**
     * Created on the first add; null means nobody is listening.
     */
    private ArrayList<OnTextSizeChangeListener> textSizeListeners;
    private TextWatcher textWatcher = new TextChangeWatcher();
    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();

    public static AutofitHelper create(TextView textView) {
        // With no attributes the defaults stay and fitting is switched on at once.
        return createFromAttributes(textView, null, 0);
    }

    public static AutofitHelper createFromAttributes(TextView textView, AttributeSet attrs,
            int defStyle) {
        AutofitHelper helper = new AutofitHelper(textView);

        boolean sizeToFit;
        if (attrs != null) {
            Context context = textView.getContext();
            // Cast to int because getDimensionPixelSize returns whole pixels; this current value
            // is the fallback when the attribute is absent.
            int minTextSize = (int) helper.getMinTextSize();
            float precision = helper.getPrecision();
            TypedArray ta = context.obtainStyledAttributes(
                    attrs, R$styleable.AutofitTextView, defStyle, 0);
            sizeToFit = ta.getBoolean(R$styleable.AutofitTextView_sizeToFit, true);
            // The value read is already in px, which is why setMinTextSize below is given
            // COMPLEX_UNIT_PX.
            minTextSize = ta.getDimensionPixelSize(R$styleable.AutofitTextView_minTextSize,
                                                   minTextSize);
            precision = ta.getFloat(R$styleable.AutofitTextView_precision, precision);
            // Returns the TypedArray to the system; it must not be read after this.
            ta.recycle();

            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setPrecision(precision);
        } else {
            sizeToFit = true;
        }
        // Called last so the min size and precision are in place before the first fit. The helper
        // starts disabled, so passing false changes nothing and the view keeps its size.
        return helper.setEnabled(sizeToFit);
    }

    private AutofitHelper(TextView view) {
        DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();

        this.textView = view;
        this.textPaint = new TextPaint();
        // maxTextSize is copied from this below, so fitting can only shrink text below the view's
        // starting size, never grow it past it.
        setOriginalTextSize(view.getTextSize());
        this.maxLines = getMaxLinesFor(view);

        // 8 sp in px; for example a scaledDensity of 3 gives 24 px.
        this.minTextSize = 8 * dm.scaledDensity;
        this.maxTextSize = originalTextSize;
        this.precision = 0.5f;
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per change.
     */
    public AutofitHelper addOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        if (textSizeListeners == null) {
            textSizeListeners = new ArrayList<>();
        }
        textSizeListeners.add(listener);
        return this;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public float getPrecision() {
        return precision;
    }

    public AutofitHelper setEnabled(boolean enabled) {
        // Acts only on a real change, so repeated calls never register the watcher or layout
        // listener twice.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutChangeListener);
                // Fits right away instead of waiting for the next text or layout event.
                resizeText();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutChangeListener);
                // Puts back the size recorded before fitting, in px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }
        return this;
    }

    public AutofitHelper setMaxLines(int lines) {
        if (maxLines != lines) {
            maxLines = lines;
            resizeText();
        }
        return this;
    }

    public AutofitHelper setMaxTextSize(float size) {
        // Defaults to sp; for example 20 at a scaledDensity of 2 becomes 40 px.
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public AutofitHelper setMaxTextSize(int unit, float size) {
        Context context = textView.getContext();
        // Falls back to system metrics when the view has no context; the px result then goes to
        // updateMaxTextSize, which refits only if the value changed.
        Resources r = Resources.getSystem();
        if (context != null) {
            r = context.getResources();
        }
        DisplayMetrics dm = r.getDisplayMetrics();
        updateMaxTextSize(TypedValue.applyDimension(unit, size, dm));
        return this;
    }

    public AutofitHelper setMinTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        if (context != null) {
            r = context.getResources();
        }
        DisplayMetrics dm = r.getDisplayMetrics();
        // Same conversion as setMaxTextSize, for the lower bound.
        updateMinTextSize(TypedValue.applyDimension(unit, size, dm));
        return this;
    }

    public AutofitHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            resizeText();
        }
        return this;
    }

    /**
     * Records the requested size as the new original in px; it neither refits nor changes the
     * view.
     */
    public void setTextSize(int unit, float size) {
        if (isUpdating) {
            return;
        }

        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        if (context != null) {
            r = context.getResources();
        }

        DisplayMetrics dm = r.getDisplayMetrics();
        setOriginalTextSize(TypedValue.applyDimension(unit, size, dm));
    }

    private void resizeText() {
        // The size is read before and after the fit so listeners are told only when it actually
        // changed.
        float oldTextSize = textView.getTextSize();
        isUpdating = true;
        fitTextToView(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        isUpdating = false;
        float newTextSize = textView.getTextSize();
        if (newTextSize != oldTextSize) {
            notifyTextSizeChanged(newTextSize, oldTextSize);
        }
    }

    private static void fitTextToView(final TextView textView, final TextPaint textPaint,
            float minTextSize, float maxTextSize, int maxLines, float precision) {
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // Don't auto-size since there's no limit on lines.
            return;
        }

        // The content width is 0 or less before the first layout; returning here is fine because
        // the layout listener triggers another fit later.
        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        // The transformation is applied so the measured characters match what the view draws.
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, textView);
        }

        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        DisplayMetrics displayMetrics;

        if (context != null) {
            r = context.getResources();
        }
        displayMetrics = r.getDisplayMetrics();

        // The copy picks up the view's typeface and other paint settings, so measurements match
        // drawing.
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(maxTextSize);

        // A single line is judged by its full unwrapped width; otherwise, or additionally, the
        // wrapped line count at max size is checked. Only when either overflows does the search
        // run over [0, max]; if both fit, the max size is applied.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)
                || getLineCount(text, textPaint, maxTextSize, targetWidth, displayMetrics) > maxLines) {
            maxTextSize = findOptimalTextSize(text, textPaint, targetWidth, maxLines,
                                              0f, maxTextSize, precision, displayMetrics);
        }

        // The minimum wins even if the text then still overflows.
        if (maxTextSize < minTextSize) {
            maxTextSize = minTextSize;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    /**
     * Binary search on [low, high]. Too many lines sends it to the lower half and too few to the
     * upper half. At exactly maxLines it compares the widest line with the target width. For
     * maxLines 1 no layout is built and lineCount stays 1, so the choice always rests on
     * measureText. Example: high 40 and precision 0.5 give intervals 40, 20, 10, 5, 2.5, 1.25,
     * 0.625, 0.3125, so the eighth call returns low.
     */
    private static float findOptimalTextSize(
            CharSequence text, TextPaint textPaint, float targetWidth, int maxLines,
            float low, float high, float precision, DisplayMetrics displayMetrics) {
        float mid = (low + high) / 2f;
        StaticLayout staticLayout = null;
        int lineCount = 1;
        // applyDimension with COMPLEX_UNIT_PX returns mid unchanged, so mid is applied directly as
        // px.
        textPaint.setTextSize(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));
        if (maxLines != 1) {
            // Wraps at the target width with spacing multiplier 1.0, no extra spacing and font
            // padding included.
            staticLayout = new StaticLayout(
                    text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = staticLayout.getLineCount();
        }
        if (lineCount > maxLines) {
            if ((high - low) < precision) {
                // Returns low, the lower end of the range still being searched, not mid.
                return low;
            }
            return findOptimalTextSize(
                    text, textPaint, targetWidth, maxLines, low, mid, precision, displayMetrics);
        } else if (lineCount < maxLines) {
            return findOptimalTextSize(
                    text, textPaint, targetWidth, maxLines, mid, high, precision, displayMetrics);
        } else {
            // Widest laid-out line; at exactly maxLines this decides whether the size can still
            // grow or must shrink.
            float maxLineWidth = 0;
            if (maxLines == 1) {
                maxLineWidth = textPaint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (staticLayout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = staticLayout.getLineWidth(i);
                    }
                }
            }
            if ((high - low) < precision) {
                return low;
            } else if (maxLineWidth > targetWidth) {
                return findOptimalTextSize(text, textPaint, targetWidth, maxLines, low, mid,
                                           precision, displayMetrics);
            } else if (maxLineWidth < targetWidth) {
                return findOptimalTextSize(text, textPaint, targetWidth, maxLines, mid, high,
                                           precision, displayMetrics);
            } else {
                // The width fits exactly, so mid is the answer.
                return mid;
            }
        }
    }

    /**
     * Sets textPaint's size as a side effect, so callers must set it again before any other
     * measuring.
     */
    private static int getLineCount(CharSequence text, TextPaint textPaint, float textSize, float targetWidth, DisplayMetrics displayMetrics) {
        textPaint.setTextSize(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, displayMetrics));
        return new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).getLineCount();
    }

    private static int getMaxLinesFor(TextView textView) {
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null && method instanceof SingleLineTransformationMethod) {
            return 1;
        }
        // getMaxLines exists only from API 16; the -1 returned before that makes fitTextToView
        // skip fitting.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
               ? textView.getMaxLines()
               : -1; // Default to no max lines
    }

    /**
     * Notifies the listeners that the text size of the {@link TextView} changed.
     *
     * @param textSize The new font size, in pixels.
     * @param oldTextSize The old font size, in pixels.
     */
    private void notifyTextSizeChanged(float textSize, float oldTextSize) {
        if (textSizeListeners == null) {
            return;
        }

        // Listeners are called in the order they were added, with sizes in px.
        for (OnTextSizeChangeListener listener : textSizeListeners) {
            listener.onTextSizeChange(textSize, oldTextSize);
        }
    }

    /**
     * Sets the max text size. {@link TypedValue#COMPLEX_UNIT_PX} is used as the unit.
     *
     * @param maxSize the max text size.
     */
    private void updateMaxTextSize(float maxSize) {
        // Exact float comparison; an equal value skips the refit.
        if (maxSize != maxTextSize) {
            maxTextSize = maxSize;
            resizeText();
        }
    }

    /**
     * Sets the min text size. {@link TypedValue#COMPLEX_UNIT_PX} is used as the unit.
     *
     * @param minSize the min text size.
     */
    private void updateMinTextSize(float minSize) {
        if (minSize != minTextSize) {
            minTextSize = minSize;
            resizeText();
        }
    }

    /**
     * Sets the original text size for the {@link TextView} (or widget if it extends {@link
     * TextView}).
     */
    private void setOriginalTextSize(float originalTextSize) {
        // Only stores the value; nothing is refit here.
        if (this.originalTextSize != originalTextSize) {
            this.originalTextSize = originalTextSize;
        }
    }

    /**
     * Receives new and old sizes in px, only after a fit that changed the size.
     */
    public interface OnTextSizeChangeListener {

        public void onTextSizeChange(float textSize, float oldTextSize);
    }

    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // No-op
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int after) {
            // Refits during onTextChanged, before afterTextChanged runs.
            resizeText();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // No-op
        }
    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Any layout change, including the first one that gives the view a width, triggers a
            // refit.
            resizeText();
        }
    }
}
