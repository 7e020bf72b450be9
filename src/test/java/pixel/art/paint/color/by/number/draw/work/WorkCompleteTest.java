package pixel.art.paint.color.by.number.draw.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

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

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.Host;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.fragment.WorkCompleteFragment;
import pixel.art.paint.color.by.number.draw.fragment.WorkProgressFragment;
import pixel.art.paint.color.by.number.draw.manager.ProgressRepository;

/** J16: My Work → Completed. */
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
        for (String name : new String[]{"local_001", "local_003"}) {
            ActivityController<ColorPaintActivity> paint = Host.open("svglocal/" + name + ".svg", name, true);
            Painting.finish(paint.get()).dismiss();
            paint.pause().stop().destroy();
        }
        Host.waitDb();

        HomeActivity home = Painting.myWork().get();
        assertEquals(0, Painting.list(home, WorkProgressFragment.class, R.id.recycler_view, R.id.progress_bar).getAdapter().getItemCount());
        ((TabLayout) home.findViewById(R.id.widget_tab)).getTabAt(1).select();
        RecyclerView list = Painting.list(home, WorkCompleteFragment.class, R.id.rv_complete, R.id.loading_indicate);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_done).getVisibility());

        // newest first: local_003, then local_001
        ProgressRepository repo = new ProgressRepository();
        Painting.started(ColorPaintActivity.class);
        View popup = tap(list, 1);
        Host.until("replay", () -> ResultPopupTest.replayShows(popup, 0xFF66BB6A));
        popup.findViewById(R.id.popup_edit_button).performClick();
        confirm();
        Host.until("repaint clears", () -> repo.findProgressByName("local_001") == null);
        assertEquals("local_001", Painting.awaitStarted(ColorPaintActivity.class).getStringExtra("name"));

        tap(list, 0).findViewById(R.id.popup_share_button).performClick();
        confirm();
        Host.until("reset clears", () -> list.getAdapter().getItemCount() == 0);
        assertNull(repo.findProgressByName("local_003"));
        assertNull(Painting.started(ColorPaintActivity.class));
    }

    private static View tap(RecyclerView list, int position) {
        list.getChildAt(position).findViewById(R.id.cv_root).performClick();
        Host.idle(200);
        PopupWindow popup = shadowOf((Application) App.getAppContext()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Presses OK on the confirmation. */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }
}
