package pixel.art.paint.color.by.number.draw.paint;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.Host;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.adapter.ColorListAdapter;
import pixel.art.paint.color.by.number.draw.bean.RegionInfo;
import pixel.art.paint.color.by.number.draw.view.ColorPaintView;

/** What the colouring-screen tests share: opening a picture as the app does, taps, waits. */
final class PaintScreen {

    private PaintScreen() {
    }

    /** Opens a picture through ColorPaintActivity.startActivity and waits until it has loaded or failed. */
    static ActivityController<ColorPaintActivity> open(String url, String name, boolean isFromCache) throws InterruptedException {
        ColorPaintActivity.startActivity(url, name, isFromCache, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ColorPaintActivity> c = Robolectric.buildActivity(ColorPaintActivity.class, intent).setup();
        waitLoad(c.get());
        return c;
    }

    /** Lets time pass (50 ms on the main looper, 20 ms real for the app's threads) until done holds, 8 s real at most. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Host.idle(50);
        }
    }

    /** Waits until the loading panel is gone or shows a failure. */
    static void waitLoad(ColorPaintActivity a) throws InterruptedException {
        until(() -> !shown(a, R.id.loading_layout) || shown(a, R.id.layout_load_failed) || shown(a, R.id.layout_network_error));
        // past the screen's 500 ms guard on the first hint tap
        Host.idle(600);
    }

    static boolean shown(ColorPaintActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static ColorPaintView view(ColorPaintActivity a) {
        return a.findViewById(R.id.color_paint);
    }

    static ColorListAdapter palette(ColorPaintActivity a) {
        return (ColorListAdapter) ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter();
    }

    /** A finger tap on the canvas at the label of region r. */
    static void tap(ColorPaintView v, RegionInfo r) {
        float[] p = {r.rectF.centerX(), r.rectF.centerY()};
        v.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        Host.idle(400);
    }

    /** The colour the canvas shows inside region r's label box, off the number. */
    static int pixel(ColorPaintView v, RegionInfo r) {
        Drawable d = v.getDrawable();
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        return b.getPixel((int) (r.rectF.left + r.rectF.width() * 0.15f), (int) (r.rectF.top + r.rectF.height() * 0.15f));
    }

    static String text(ColorPaintActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the app's database thread has done what was posted to it before. */
    static void waitDb() throws InterruptedException {
        final boolean[] done = {false};
        App.postToDbThread(() -> done[0] = true);
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
        }
        assertTrue(done[0]);
    }
}
