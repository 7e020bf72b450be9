/*
 * Robolectric tests, run with native graphics, of the Completed tab of My Work and the popup its
 * rows open. Each test first makes finished work, either by painting pictures to the end or by
 * saving progress 100 on the db thread. It then waits on the db, opens My Work, selects tab 1 and
 * reads the completed list. The tap helper returns the popup's content so its buttons can be
 * pressed, and confirm answers the dialog that follows.
 */
package pixel.art.paint.color.by.number.draw.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.Host;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.fragment.MyWorkFragment;
import pixel.art.paint.color.by.number.draw.fragment.WorkCompleteFragment;
import pixel.art.paint.color.by.number.draw.fragment.WorkProgressFragment;
import pixel.art.paint.color.by.number.draw.manager.ProgressRepository;
import pixel.art.paint.color.by.number.draw.manager.RegionManager;
import pixel.art.paint.color.by.number.draw.util.PathUtils;
import pixel.art.paint.color.by.number.draw.view.RegionAnimView;

/** My Work → Completed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkCompleteTest {

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.server();
    }

    /**
     * Finished pictures are listed under Completed only; a tap shows the result popup with the
     * replay; repaint clears the progress and reopens the picture, reset clears it only.
     */
    @Test
    public void completedReplayRepaintReset() throws Exception {
        // local_001 is finished before local_003, so the newest-first list puts local_003 at row 0
        // and local_001 at row 1, which the taps below rely on.
        for (String name : new String[]{"local_001", "local_003"}) {
            ActivityController<ColorPaintActivity> paint = Host.open("svglocal/" + name + ".svg", name, true);
            Painting.finish(paint.get()).dismiss();
            // Each painting activity is destroyed before the next picture opens, so only one is
            // alive at a time.
            paint.pause().stop().destroy();
        }
        // Waits on the db before My Work opens, so the lists load what both paintings left.
        Host.waitDb();

        ActivityController<HomeActivity> myWork = Painting.myWork();
        HomeActivity home = myWork.get();
        // Finished pictures must not appear in the In progress list.
        assertEquals(0, Painting.list(home, WorkProgressFragment.class, R.id.recycler_view, R.id.progress_bar).getAdapter().getItemCount());
        ((TabLayout) home.findViewById(R.id.widget_tab)).getTabAt(1).select();
        RecyclerView list = Painting.list(home, WorkCompleteFragment.class, R.id.rv_complete, R.id.loading_indicate);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_done).getVisibility());

        // newest first: local_003, then local_001
        ProgressRepository repo = new ProgressRepository();
        Painting.started(ColorPaintActivity.class);
        // Row 1 is local_001, the older picture, and its popup must start the replay in the colour
        // checked.
        View popup = tap(list, 1);
        Host.until("replay", () -> ResultPopupTest.replayShows(popup, 0xFF66BB6A));
        // away and straight back: the replay goes on in one thread, not two
        long workers = replayWorkers();
        myWork.pause().stop().start().resume();
        Host.until("one replay thread", () -> replayWorkers() == workers);
        // The edit button repaints: after OK, local_001 loses its progress and ColorPaintActivity
        // is started for it again.
        popup.findViewById(R.id.popup_edit_button).performClick();
        confirm();
        Host.until("repaint clears", () -> repo.findProgressByName("local_001") == null);
        assertEquals("local_001", Painting.awaitStarted(ColorPaintActivity.class).getStringExtra("name"));

        // Row 0 is local_003; in this popup the share button carries the reset action, again
        // confirmed with OK.
        tap(list, 0).findViewById(R.id.popup_share_button).performClick();
        confirm();
        // The count goes from 2 to 0 because local_001 lost its progress to repaint and local_003
        // lost it to reset.
        Host.until("reset clears", () -> list.getAdapter().getItemCount() == 0);
        assertNull(repo.findProgressByName("local_003"));
        // Reset, unlike repaint, must open no painting.
        assertNull(Painting.started(ColorPaintActivity.class));
    }

    /** After My Work's view is made anew there are still two pages, and Completed lists the picture. */
    @Test
    public void viewMadeAgain() throws Exception {
        // Progress 100 saved straight on the db thread gives a finished picture without painting
        // it.
        App.postToDbThread(() -> new RegionManager().saveProgress("local_001", "svglocal/local_001.svg", 100));
        Host.waitDb();
        HomeActivity home = Painting.myWork().get();
        MyWorkFragment work = Host.fragment(home, MyWorkFragment.class);
        // After the rebuild, views are looked up through work.getView(), the new view tree, not
        // through the activity.
        Host.remakeView(home, work);

        assertEquals(2, ((ViewPager) work.getView().findViewById(R.id.vp_fragment)).getAdapter().getCount());
        ((TabLayout) work.getView().findViewById(R.id.widget_tab)).getTabAt(1).select();
        Host.idle(300);
        RecyclerView list = work.getView().findViewById(R.id.rv_complete);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** A finished picture with no line art shows its saved thumbnail in the popup instead of the replay. */
    @Test
    public void previewWithoutLineArt() throws Exception {
        // A 10 by 10 SVG holding one filled path and nothing else, written to the local SVG cache.
        File svg = new File(PathUtils.getSvgLocalCacheDir(), "plain.svg");
        svg.getParentFile().mkdirs();
        Files.writeString(svg.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\">"
                + "<path id=\"0.00_0.00_10.00_10.00\" fill=\"#66BB6A\" d=\"M0 0H10V10H0Z\"/></svg>");
        // The thumbnail is filled with the same colour as the path, so the pixel read at (50, 50)
        // comes from this saved bitmap.
        Bitmap thumbnail = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(0xFF66BB6A);
        new RegionManager().saveThumbnail("plain", thumbnail);
        App.postToDbThread(() -> new RegionManager().saveProgress("plain", "svg", 100));
        Host.waitDb();

        HomeActivity home = Painting.myWork().get();
        ((TabLayout) home.findViewById(R.id.widget_tab)).getTabAt(1).select();
        View popup = tap(Painting.list(home, WorkCompleteFragment.class, R.id.rv_complete, R.id.loading_indicate), 0);
        ImageView preview = popup.findViewById(R.id.preview_img);
        Host.until("preview", () -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(50, 50) == 0xFF66BB6A);
        // The replay view stays INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.regionAnimView).getVisibility());
    }

    /**
     * Waits for the row to be laid out, clicks its card, idles, and returns the popup Robolectric
     * saw last for the app. If no popup opened, getLatestPopupWindow gives null and getContentView
     * throws.
     */
    private static View tap(RecyclerView list, int position) {
        Host.until("row", () -> list.getChildAt(position) != null);
        list.getChildAt(position).findViewById(R.id.cv_root).performClick();
        Host.idle(200);
        PopupWindow popup = shadowOf((Application) App.getAppContext()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** The replay's drawing threads alive now. */
    private static long replayWorkers() {
        // Only threads whose own class is declared inside RegionAnimView count; a plain Thread has
        // no enclosing class, so threads that only run a RegionAnimView Runnable are not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == RegionAnimView.class).count();
    }

    /** Presses OK on the confirmation. */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }
}
