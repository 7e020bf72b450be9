/*
 * Robolectric tests that drive the colouring screen on the bundled picture local_001 and check
 * what the canvas, the palette, the percent label, popups and saved progress show after taps and
 * button clicks. Every test starts from Host.fresh(); open() then builds the screen and fills the
 * fields c, a, v and colors, so it must run before any of them is read. Tests that open the screen
 * twice destroy the first controller before the second open() replaces the fields. Taps, pixel
 * reads and label text go through PaintScreen, and tearDown clears the logger's debug flag so one
 * test's setting never reaches the next.
 */
package pixel.art.paint.color.by.number.draw.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pixel.art.paint.color.by.number.draw.paint.PaintScreen.pixel;
import static pixel.art.paint.color.by.number.draw.paint.PaintScreen.tap;
import static pixel.art.paint.color.by.number.draw.paint.PaintScreen.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.sharp.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.stream.IntStream;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.Host;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.ad.preload.InterstitialManager;
import pixel.art.paint.color.by.number.draw.adapter.ColorListAdapter;
import pixel.art.paint.color.by.number.draw.bean.ColorInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionInfo;
import pixel.art.paint.color.by.number.draw.fragment.WorkProgressFragment;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.manager.ProgressRepository;
import pixel.art.paint.color.by.number.draw.util.PathUtils;
import pixel.art.paint.color.by.number.draw.view.ColorPaintView;
import pixel.art.paint.color.by.number.draw.view.CountDownView;
import pixel.art.paint.color.by.number.draw.view.FlyView;
import pixel.art.paint.color.by.number.draw.view.ImageResultPopup;

/** The colouring screen, with the bundled picture local_001 (4 colours, 9 regions). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColouringTest {

    /**
     * Filled by open() and replaced on each reopen; tests that reopen call
     * c.pause().stop().destroy() first.
     */
    private ActivityController<ColorPaintActivity> c;
    private ColorPaintActivity a;
    private ColorPaintView v;
    /**
     * The canvas's colour list; tests read regions, colours and finished counts from it after
     * painting.
     */
    private List<ColorInfo> colors;

    @Before
    public void setUp() throws Exception {
        Host.fresh();
    }

    @After
    public void tearDown() {
        // Reset after every test because debugToolsOnlyWithTheDebugFlag sets it, and a leftover
        // true would show the debug buttons in later tests.
        LogUtil.debug = false;
    }

    private void open() throws InterruptedException {
        // v and colors are read from the activity this controller made, so they always belong to
        // the screen last opened.
        c = Host.open("svglocal/local_001.svg", "local_001", true);
        a = c.get();
        v = PaintScreen.view(a);
        colors = v.getColorInfoList();
    }

    private void click(int id) {
        // performClick runs the button's listener without touch dispatch; the 100 ms idle gives
        // the click's follow-up work time before the caller asserts.
        a.findViewById(id).performClick();
        Host.idle(100);
    }

    /** Choosing a colour marks its regions, a tap fills only that colour, a finished colour selects the next, 'back' unzooms. */
    @Test
    public void colourByNumber() throws Exception {
        open();
        ColorListAdapter palette = PaintScreen.palette(a);
        // A new screen has the first palette colour chosen.
        assertEquals(colors.get(0).color, a.getCurrentColor());

        ((RecyclerView) a.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.idle(100);
        // Clicking palette item 1 makes its colour current; its regions are marked LTGRAY while
        // regions of other colours stay WHITE.
        assertEquals(colors.get(1).color, a.getCurrentColor());
        assertEquals(Color.LTGRAY, pixel(v, colors.get(1).regions.get(0)));
        assertEquals(Color.WHITE, pixel(v, colors.get(0).regions.get(0)));

        // A tap on a region of a colour that is not chosen changes nothing: the region stays white
        // and progress stays 0%.
        tap(v, colors.get(0).regions.get(0));
        assertEquals(Color.WHITE, pixel(v, colors.get(0).regions.get(0)));
        assertEquals("0%", text(a, R.id.percent));

        for (RegionInfo r : colors.get(1).regions) {
            tap(v, r);
        }
        // After every region of colour 1 is tapped, its regions show that colour itself.
        assertEquals(Color.parseColor(colors.get(1).color), pixel(v, colors.get(1).regions.get(0)));
        // The percent is integer division of filled regions by all regions, so with 2 of 9 regions
        // filled it reads 2 * 100 / 9 = 22, shown as "22%".
        assertEquals(colors.get(1).totalCount * 100 / v.mRegionList.size() + "%", text(a, R.id.percent));
        // Finishing a colour moves the palette to the next one, position 2.
        assertEquals(2, palette.getSelectedPosition());
        assertEquals(colors.get(2).color, a.getCurrentColor());

        // A copy of the unzoomed matrix, kept to compare against after the zoom and after 'back'.
        Matrix whole = new Matrix(v.getImageMatrix());
        long t = SystemClock.uptimeMillis();
        // Two down-up pairs 100 ms apart at (100, 100), each lasting 30 ms, form a double tap that
        // zooms the canvas.
        for (int i = 0; i < 2; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        // The 400 ms give the zoom time to change the matrix before it is compared.
        Host.idle(400);
        assertNotEquals(whole, v.getImageMatrix());
        click(R.id.back_11_view);
        assertEquals(whole, v.getImageMatrix());
    }

    /** With tips left a tap zooms onto the next region of the chosen colour and spends one tip. */
    @Test
    public void hintShowsTheNextRegionAndSpendsATip() throws Exception {
        open();
        // A fresh start has two tips.
        assertEquals("2", text(a, R.id.tips_count));
        // The first region of the first colour, still unfilled and marked, is where the hint
        // should lead.
        RegionInfo next = colors.get(0).regions.get(0);
        assertEquals(Color.LTGRAY, pixel(v, next));
        Matrix whole = new Matrix(v.getImageMatrix());
        Thread.sleep(500); // the screen takes no hint in its first half second (real time)
        click(R.id.tips_view);
        assertEquals("1", text(a, R.id.tips_count));
        // After 2.5 s the hint's zoom has run and the region no longer shows the LTGRAY mark.
        Host.idle(2500);
        assertNotEquals(Color.LTGRAY, pixel(v, next));
        // The region's centre is mapped through both matrices: before gets its unzoomed screen
        // position, p its position after the hint.
        float[] before = {next.rectF.centerX(), next.rectF.centerY()};
        float[] p = before.clone();
        whole.mapPoints(before);
        v.getImageMatrix().mapPoints(p);
        // A larger mapped radius means the hint zoomed in.
        assertTrue(v.getImageMatrix().mapRadius(1) > whole.mapRadius(1));
        assertTrue(p[0] > 0 && p[0] < v.getWidth() && p[1] > 0 && p[1] < v.getHeight());
        // moved towards the middle, as far as the picture's edges let it
        assertTrue(Math.hypot(p[0] - v.getWidth() / 2f, p[1] - v.getHeight() / 2f) < Math.hypot(before[0] - v.getWidth() / 2f, before[1] - v.getHeight() / 2f));
    }

    /** Without tips: no ad ready gives the 'ad not ready' toast; a rewarded ad adds two tips. */
    @Test
    public void hintWithoutTipsNeedsARewardedAd() throws Exception {
        // Spending every tip makes the hint button ask for a rewarded ad.
        PageManager.getInstance().consumeTips(PageManager.getInstance().getTipsCount());
        // With AdLoads.fail set, no rewarded ad is ready, so the hint only shows the 'ad not
        // ready' toast and adds no tips.
        standin.AdLoads.fail = true;
        open();
        Thread.sleep(500);
        click(R.id.tips_view);
        assertEquals(a.getString(R.string.ad_not_ready), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PageManager.getInstance().getTipsCount());
        // The first screen is destroyed before ads are allowed again and the screen is reopened.
        c.pause().stop().destroy();

        standin.AdLoads.fail = false;
        open();
        // Clearing the toasts makes the count below cover only the second attempt.
        ShadowToast.reset();
        Thread.sleep(500);
        click(R.id.tips_view);
        // Here the rewarded ad completes: no toast, and the tips go from 0 to 2.
        Host.idle(1500);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("2", text(a, R.id.tips_count));
    }

    /** After the rewarded ad the bucket flies to and fills every region of the current colour. */
    @Test
    public void bucketFillsTheCurrentColourAfterAnAd() throws Exception {
        open();
        FlyView fly = a.findViewById(R.id.fly_view);
        // The bucket runs a rewarded ad and then sends the fly view to the current colour's
        // regions.
        click(R.id.bucket_view);
        Host.idle(1500);
        // Progress 1 with the view gone means the flight finished before the fill was checked.
        assertEquals(1f, fly.progress, 0);
        assertEquals(View.GONE, fly.getVisibility());
        assertEquals(colors.get(0).totalCount, colors.get(0).finishedCount);
        assertEquals(Color.parseColor(colors.get(0).color), pixel(v, colors.get(0).regions.get(1)));
        // The filled colour is done, so the palette moves on to position 1.
        assertEquals(1, PaintScreen.palette(a).getSelectedPosition());
    }

    /** The last region starts the finish animation, saves the work as completed and shows the result popup replaying it. */
    @Test
    public void lastRegionFinishesTheWork() throws Exception {
        open();
        // Each pass taps the next unfilled region of the selected colour; since a finished colour
        // advances the selection, the loop walks all colours to 100%, and a null region would make
        // tap throw.
        while (v.getProgress() < 100) {
            tap(v, v.getNextFillRegion(PaintScreen.palette(a).getSelectedPosition()));
        }
        // The 3.5 s cover the finish animation, which leaves the star turned 180 degrees.
        Host.idle(3500);
        assertEquals(180f, a.findViewById(R.id.star_view).getRotation(), 0);
        Host.until("result popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ImageResultPopup);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof ImageResultPopup);
        assertTrue(popup.isShowing());
        // Waiting for the database makes sure the completed flag is written before it is read
        // back.
        Host.waitDb();
        assertTrue(new ProgressRepository().findProgressByName("local_001").isCompleted);
        View replay = popup.getContentView().findViewById(R.id.regionAnimView);
        assertEquals(View.VISIBLE, replay.getVisibility());
        // the replay draws the picture a region at a time on its own thread
        Bitmap frame = Bitmap.createBitmap(replay.getWidth(), replay.getHeight(), Bitmap.Config.ARGB_8888);
        // A one-element array so the lambda below can store its count for the final assertion.
        int[] colours = {0};
        Host.until("replay", () -> {
            replay.draw(new Canvas(frame));
            // Counts the distinct colours along the frame's middle row; more than one means the
            // replay has drawn parts of the picture.
            colours[0] = (int) IntStream.range(0, frame.getWidth()).map(x -> frame.getPixel(x, frame.getHeight() / 2)).distinct().count();
            return colours[0] > 1;
        });
        assertTrue(colours[0] > 1);
    }

    /** The reward countdown, cancelled while it runs, reports its end once. */
    @Test
    public void cancelledCountdownEndsOnce() {
        CountDownView countdown = new CountDownView(RuntimeEnvironment.getApplication());
        int[] ends = {0};
        // The listener counts how many times the countdown reports its end.
        countdown.setAddCountDownListener(() -> ends[0]++);
        countdown.startCountdown();
        countdown.cancelCountdown();
        // Cancelling before the countdown runs out still reports the end, and exactly once.
        assertEquals(1, ends[0]);
    }

    /** The back button leaves after the interval ad (unpaid); the progress shows under My Work → In progress. */
    @Test
    public void backLeavesAfterTheIntervalAdAndKeepsTheProgress() throws Exception {
        // Loading the interstitial first gives the back button an ad to show.
        InterstitialManager.getInstance(App.getContext()).loadIfNeeded();
        open();
        // One filled region gives the work progress to save.
        tap(v, colors.get(0).regions.get(0));
        click(R.id.iv_back);
        assertTrue(a.isFinishing());
        // A positive FULL_AD_INTERVAL shows the interval ad's time was recorded on leaving.
        assertTrue(App.getInstance().getLong("FULL_AD_INTERVAL", 0) > 0);
        c.pause().stop().destroy();
        Host.waitDb();

        // A bare FragmentActivity hosts WorkProgressFragment alone, so its list comes only from
        // the saved progress.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WorkProgressFragment()).commitNow();
        RecyclerView inProgress = host.findViewById(R.id.recycler_view);
        Host.until("in progress", () -> inProgress.getAdapter().getItemCount() > 0);
        // Exactly one picture, local_001, is in progress.
        assertEquals(1, inProgress.getAdapter().getItemCount());
    }

    /** The debug buttons exist only with the logger's debug flag, and do what they name. */
    @Test
    public void debugToolsOnlyWithTheDebugFlag() throws Exception {
        open();
        // Without the debug flag the debug buttons are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btn_reset).getVisibility());
        c.pause().stop().destroy();

        // The flag is set before open() because the buttons' visibility is settled when the screen
        // opens.
        LogUtil.debug = true;
        open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_reset).getVisibility());
        click(R.id.btn_tip);
        // The tip button writes the next region's id into current_text.
        assertTrue(text(a, R.id.current_text).startsWith("regionId==" + colors.get(0).regions.get(0).regionId));
        // The 2.5 s let the tip's zoom finish before the next button.
        Host.idle(2500);
        click(R.id.btn_auto_color);
        // Auto colour fills every region of the current colour and moves the palette on.
        assertEquals(colors.get(0).totalCount, colors.get(0).finishedCount);
        assertEquals(1, PaintScreen.palette(a).getSelectedPosition());
        // Reset clears all progress and the colour's finished count.
        click(R.id.btn_reset);
        assertEquals("0%", text(a, R.id.percent));
        assertEquals(0, colors.get(0).finishedCount);
        RegionInfo r = colors.get(0).regions.get(0);
        // The green-point button draws a green dot at each region's label; the view is rendered to
        // a bitmap and the region's centre mapped to screen coordinates to find it.
        click(R.id.btn_green_point);
        Bitmap canvas = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(canvas));
        float[] point = {r.rectF.centerX(), r.rectF.centerY()};
        v.getImageMatrix().mapPoints(point);
        assertEquals(Color.GREEN, canvas.getPixel((int) point[0], (int) point[1]));
        click(R.id.btn_color_all);
        // The colour-all button writes local_001_ids.svg into the svg local folder, which the test
        // waits for.
        Host.until("ids svg written", () -> new File(PathUtils.getSvgLocalDir(), "local_001_ids.svg").exists());
        click(R.id.btn_auto_color2);
        // The second auto-colour button fills the whole picture to 100%.
        assertEquals(100, v.getProgress());
        assertEquals("100%", text(a, R.id.percent));
    }
}
