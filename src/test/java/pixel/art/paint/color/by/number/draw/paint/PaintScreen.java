/*
 * Static helpers the colouring tests share: finding the canvas and palette, tapping a region's
 * label through the current zoom, reading the colour the picture shows in a region, and reading a
 * label's text.
 */
package pixel.art.paint.color.by.number.draw.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.Host;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.adapter.ColorListAdapter;
import pixel.art.paint.color.by.number.draw.bean.RegionInfo;
import pixel.art.paint.color.by.number.draw.view.ColorPaintView;

/** What the colouring-screen tests share: the canvas, the palette, taps and what the canvas shows. */
final class PaintScreen {

    private PaintScreen() {
    }

    static ColorPaintView view(ColorPaintActivity a) {
        return a.findViewById(R.id.color_paint);
    }

    static ColorListAdapter palette(ColorPaintActivity a) {
        return (ColorListAdapter) ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter();
    }

    /** A finger tap on the canvas at the label of region r. */
    static void tap(ColorPaintView v, RegionInfo r) {
        // rectF is in picture coordinates; mapping its centre through the image matrix gives the
        // view position, so taps land on the label at any zoom.
        float[] p = {r.rectF.centerX(), r.rectF.centerY()};
        v.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // A 50 ms down-up reads as a tap; the 400 ms idle lets its fill or zoom finish before the
        // caller checks.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        Host.idle(400);
    }

    /** The colour the canvas shows inside region r's label box, off the number. */
    static int pixel(ColorPaintView v, RegionInfo r) {
        Drawable d = v.getDrawable();
        // The drawable is drawn at its intrinsic size, so picture coordinates index the bitmap
        // directly and zoom plays no part.
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        // Samples 15% in from the box's top-left corner, away from the number in the middle; for a
        // box from 0 to 100 on both axes that is pixel (15, 15).
        return b.getPixel((int) (r.rectF.left + r.rectF.width() * 0.15f), (int) (r.rectF.top + r.rectF.height() * 0.15f));
    }

    static String text(ColorPaintActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

}
