/*
 * Robolectric test, with native graphics, of the In progress tab of My Work. A picture is partly
 * painted and closed. The list must then show it with its percent ring and thumbnail. A tap must
 * start ColorPaintActivity for the same picture, which opens at the same progress.
 */
package pixel.art.paint.color.by.number.draw.work;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.Host;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.fragment.WorkProgressFragment;
import pixel.art.paint.color.by.number.draw.view.ColorPaintView;

/** My Work → In progress. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkProgressTest {

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.server();
    }

    /** A started picture is listed with its percent and thumbnail, and a tap reopens it as left. */
    @Test
    public void resumeInProgress() throws Exception {
        ActivityController<ColorPaintActivity> paint = Host.open("svglocal/local_001.svg", "local_001", true);
        Host.fill(paint.get(), 1);
        // The activity goes through pause, stop and destroy, and the db is awaited, before My Work
        // opens, so the list reads what this session left.
        paint.pause().stop().destroy();
        Host.waitDb();

        RecyclerView list = Painting.list(Painting.myWork().get(), WorkProgressFragment.class, R.id.recycler_view, R.id.progress_bar);
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.getChildAt(0);
        View ring = item.findViewById(R.id.percent_view);
        assertEquals(View.VISIBLE, ring.getVisibility());
        // percentage is read by reflection from the ring; both it and the paint view's progress
        // below must be 11 after one region is filled.
        assertEquals(11, (int) ReflectionHelpers.getField(ring, "percentage"));
        ImageView thumbnail = item.findViewById(R.id.image);
        // The thumbnail arrives later, so the test waits until it is a bitmap.
        Host.until("thumbnail", () -> thumbnail.getDrawable() instanceof BitmapDrawable);

        Painting.started(ColorPaintActivity.class);
        item.findViewById(R.id.card_view).performClick();
        Intent open = Painting.started(ColorPaintActivity.class);
        assertEquals("local_001", open.getStringExtra("name"));
        // The Intent the tap started is opened for real, to check that painting resumes at the
        // same progress as the ring showed.
        ColorPaintView v = Host.open(open).get().findViewById(R.id.color_paint);
        assertEquals(11, v.getProgress());
    }
}
