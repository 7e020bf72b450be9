/*
 * Stand-in for OnSvgElementListener, the element listener of the app's copy of the Sharp SVG
 * library. Sharp.getDrawable() calls it while it parses.
 */
package com.pixplicity.sharp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface OnSvgElementListener {

    /** Before the first element; canvas is the one the picture is recorded on, bounds its size in pixels. */
    void onSvgStart(@NonNull Canvas canvas, @Nullable RectF bounds);

    /** After the last element. */
    void onSvgEnd(@NonNull Canvas canvas, @Nullable RectF bounds);

    /**
     * Once per drawable element, in document order, before it is drawn. element is an
     * android.graphics.Path already scaled to output pixels, elementBounds its bounds; fillPaint is
     * null when the element is not filled. Returns what is drawn instead of element, or null to
     * leave the element out of the picture.
     */
    <T> T onSvgElement(@Nullable String id, @NonNull T element, @Nullable RectF elementBounds, @Nullable Sharp.Properties attributes, @NonNull Canvas canvas, @Nullable RectF canvasBounds, @Nullable Paint fillPaint);

    /** After an element was drawn. */
    <T> void onSvgElementDrawn(@Nullable String id, @NonNull T element, @NonNull Canvas canvas, @Nullable Paint fillPaint);

    /** The document could not be read; nothing more is called for it. */
    void onParserError();
}
