/*
 * Robolectric tests of the free-VIP streak, the count of days in a row with a finished picture
 * kept under COUNT_KEY, with the last such day under CURRENT_TIME_KEY. daysPass moves that stored
 * day back, so that calling FreeVipManager.checkFreeVipStatus() afterwards acts as if days had
 * passed. The tests check how the streak grows and resets, the VIP buttons on the colouring
 * screen, and the daily Home dialog showing the streak. Claiming at three days adds 50 tips,
 * grants free VIP and sets the streak to 0.
 */
package pixel.art.paint.color.by.number.draw.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.Host;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.event.PageListUpdatedEvent;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.util.FreeVipManager;
import pixel.art.paint.color.by.number.draw.view.ColorPaintView;
import pixel.art.paint.color.by.number.draw.view.TapDismissNoticePopup;

/**
 * The free-VIP streak (days with a finished picture) and its claim, the daily home dialog that
 * shows it, the VIP button while painting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeVipTest {

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.server();
    }

    /** The last day with a finished picture moves days back, as if that many days had passed. */
    private static void daysPass(int days) {
        // The stored day is a yyyy-MM-dd string, so daysPass needs checkFreeVipStatus to have
        // stored one first; an empty value fails to parse and turns into an AssertionError.
        String last = App.getInstance().getString("CURRENT_TIME_KEY", "");
        try {
            // Parsing gives local midnight; one day is 86,400,000 ms, and adding an hour keeps the
            // result inside the target day even if a daylight-saving change made one of the days
            // 23 hours long.
            long time = new SimpleDateFormat("yyyy-MM-dd").parse(last).getTime() - days * 86400_000L + 3600_000L;
            App.getInstance().putString("CURRENT_TIME_KEY", new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)));
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }

    private static int streak() {
        return App.getInstance().getInt("COUNT_KEY", 0);
    }

    @Test
    public void streakRules() {
        FreeVipManager.checkFreeVipStatus();
        // The first check counts today as day 1; a second check on the same day leaves it at 1.
        assertEquals(1, streak());
        FreeVipManager.checkFreeVipStatus();
        assertEquals(1, streak());
        daysPass(1);
        FreeVipManager.checkFreeVipStatus();
        // A stored day one day back makes today the next day in a row, so the streak becomes 2.
        assertEquals(2, streak());
        daysPass(2);
        FreeVipManager.checkFreeVipStatus();
        // A stored day two days back breaks the run, so the streak starts again at 1.
        assertEquals(1, streak());
        // Three days in a row take the streak from 1 to 3, and each check stores today as the last
        // day.
        for (int day = 0; day < 3; day++) {
            daysPass(1);
            FreeVipManager.checkFreeVipStatus();
        }
        assertEquals(3, streak());
        assertEquals(FreeVipManager.today(), App.getInstance().getString("CURRENT_TIME_KEY", ""));
    }

    @Test
    public void paintingToClaim() throws Exception {
        // pictures finished the two days before
        FreeVipManager.checkFreeVipStatus();
        daysPass(1);
        FreeVipManager.checkFreeVipStatus();
        // The last move back makes today the third day, which the finished picture below
        // completes.
        daysPass(1);

        ColorPaintActivity paint = Host.open("svglocal/local_001.svg", "local_001", true).get();
        ColorPaintView view = paint.findViewById(R.id.color_paint);
        // Clears what was started so far, so the next check sees only the paywall.
        Steps.started();
        // the VIP button opens the paywall
        assertEquals(View.VISIBLE, paint.findViewById(R.id.vip_view).getVisibility());
        paint.findViewById(R.id.vip_view).performClick();
        assertEquals(Collections.singletonList("PayActivity"), Steps.started());

        // finishing today's picture makes three days
        Host.fill(paint, Integer.MAX_VALUE);
        assertEquals(100, view.getProgress());
        // The 5 s let the finish work run; the streak then counts today and reaches 3.
        Host.idle(5000);
        assertEquals(3, streak());

        // the free-VIP button shows the claim, which adds 50 tips
        int tips = PageManager.getInstance().getTipsCount();
        paint.findViewById(R.id.vip_free_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The claim dialog's bar shows the streak of 3, and the reward layout stays hidden.
        assertEquals(3, ((SeekBar) dialog.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(View.GONE, dialog.findViewById(R.id.reward_layout).getVisibility());
        // Claiming closes the dialog, adds 50 tips, grants free VIP and sets the streak back to 0.
        dialog.findViewById(R.id.free_vip_layout).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(tips + 50, PageManager.getInstance().getTipsCount());
        assertTrue(FreeVipManager.isFreeVipGranted());
        assertEquals(0, streak());
    }

    /** Counts the page lists Home has built. */
    public static class ListsProbe {
        /**
         * Incremented on each PageListUpdatedEvent; a positive count means Home has built its
         * lists.
         */
        int built;

        @Subscribe
        public void on(PageListUpdatedEvent event) {
            built++;
        }
    }

    @Test
    public void homeDialog() throws Exception {
        // A picture counted today gives a streak of 1 for the dialog to show.
        FreeVipManager.checkFreeVipStatus();
        Robolectric.buildActivity(HomeActivity.class, new Intent(App.getAppContext(), HomeActivity.class)).setup();
        Host.until("the daily dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the streak of 1, with the sign text shown and the unlock button hidden
        // while the streak is short.
        assertEquals(1, ((SeekBar) dialog.findViewById(R.id.credits_sb)).getProgress());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.signtext_container).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.container_for_bt_unlock).getVisibility());
        Steps.started();
        // The more text opens the paywall and closes the dialog.
        dialog.findViewById(R.id.more_txt).performClick();
        assertEquals(Collections.singletonList("PayActivity"), Steps.started());
        assertFalse(dialog.isShowing());

        // the same day Home shows it no more
        ListsProbe lists = new ListsProbe();
        // Registered before the second Home is built so its list event is counted.
        EventBus.getDefault().register(lists);
        Robolectric.buildActivity(HomeActivity.class, new Intent(App.getAppContext(), HomeActivity.class)).setup();
        Host.until("Home's lists", () -> lists.built > 0);
        // The extra 300 ms give a dialog time to appear; the latest dialog is still the first, so
        // Home showed none.
        Host.idle(300);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // a day later, after the third day in a row, it offers the claim
        daysPass(1);
        FreeVipManager.checkFreeVipStatus();
        daysPass(1);
        FreeVipManager.checkFreeVipStatus();
        // Set to 24 hours and 1 second ago, so the earlier dialog counts as more than a day old.
        App.getInstance().putLong("key_sub_tips_time", System.currentTimeMillis() - 24 * 3600_000L - 1000);
        Robolectric.buildActivity(HomeActivity.class, new Intent(App.getAppContext(), HomeActivity.class)).setup();
        // dialog is reassigned below, so the lambda needs this unchanging copy.
        Dialog first = dialog;
        Host.until("the next day's dialog", () -> ShadowDialog.getLatestDialog() != first);
        dialog = ShadowDialog.getLatestDialog();
        // The new dialog shows the streak of 3 and offers the claim.
        assertEquals(3, ((SeekBar) dialog.findViewById(R.id.credits_sb)).getProgress());
        int tips = PageManager.getInstance().getTipsCount();
        // The unlock button adds 50 tips, shows the notice popup and grants free VIP.
        dialog.findViewById(R.id.container_for_bt_unlock).performClick();
        assertEquals(tips + 50, PageManager.getInstance().getTipsCount());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof TapDismissNoticePopup);
        assertTrue(FreeVipManager.isFreeVipGranted());
    }
}
