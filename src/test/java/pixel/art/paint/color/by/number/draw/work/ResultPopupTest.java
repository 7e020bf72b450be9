/*
 * Finishes pictures in ColorPaintActivity and drives the result popup that follows. Each of its
 * actions is checked against app state, the server's request log, the files written through
 * MediaStand and the activities started. Native graphics mode gives real bitmaps, so the replay
 * view and the saved PNG can be read pixel by pixel. Tests that need the catalogue build Home
 * first and save painting progress on the database thread before opening a picture. A purchase is
 * kept in bought and consumed after the test.
 */
package pixel.art.paint.color.by.number.draw.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.Host;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.bean.BannerInfo;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.manager.RegionManager;
import pixel.art.paint.color.by.number.draw.refresh.BillingManager;
import pixel.art.paint.color.by.number.draw.view.ImageResultPopup;
import server.AppServer;

/** The result popup after a picture is finished. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultPopupTest {

    /**
     * Null unless a test buys something; tearDown consumes it only when it is set.
     */
    private Purchase bought;

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.server();
        // Installed before every test so the save action has a media provider to insert into.
        MediaStand.install();
    }

    /** Replay, like, save to the gallery, share and close. */
    @Test
    public void likeSaveShareClose() throws Exception {
        ActivityController<ColorPaintActivity> paint = Host.open("svglocal/local_001.svg", "local_001", true);
        PopupWindow window = Painting.finish(paint.get());
        View popup = window.getContentView();
        // Polled because the replay animates. It passes once any sampled pixel has exactly that
        // colour.
        Host.until("replay", () -> replayShows(popup, 0xFF66BB6A));

        popup.findViewById(R.id.same_like_layout).performClick();
        // The like is stored under a preference key built from the picture name.
        assertTrue(App.getInstance().getBoolean("key_like_pre_local_001", false));
        AppServer server = Host.server();
        // Matched against the whole request log as text. The trailing "&" means other parameters
        // follow, and their values are not checked.
        Host.until("like sent", () -> server.requests.toString().contains("GET /color/servlet/RateServletLite?imagename=local_001&status=1&"));

        popup.findViewById(R.id.save_to_layout).performClick();
        Host.until("saved", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("local_001.png saved to Pictures/paintbox", ShadowToast.getTextOfLatestToast());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(new File(pictures, "paintbox/local_001.png"))) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The saved image is 2048 pixels wide, so the 500-unit picture is scaled by 2048/500 =
        // 4.096. The sun's centre at (100, 100) lands near (409.6, 409.6), which is why pixel
        // (410, 410) is read.
        assertEquals(2048, saved.getWidth());
        // the sun, centred at (100, 100) of 500
        assertEquals(0xFFFDD835, saved.getPixel(410, 410));

        popup.findViewById(R.id.share_to_layout).performClick();
        // Intents are drained until the first ACTION_CHOOSER is found. Any intent started before
        // it is thrown away, and draining stops once one is found.
        Intent[] chooser = {null};
        Host.until("share chooser", () -> {
            for (Intent i; chooser[0] == null && (i = shadowOf(paint.get()).getNextStartedActivity()) != null; ) {
                chooser[0] = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i : null;
            }
            return chooser[0] != null;
        });
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share goes through a content Uri under the app's authority, pointing at a copy in an
        // output folder. The next line checks that the file itself exists on disk.
        assertEquals("content://color.coloring.number.paint.drawing.art.pixel.puzzle/external/Pictures/paintbox/output/local_001.png", stream.toString());
        assertTrue(new File(pictures, "paintbox/output/local_001.png").exists());

        popup.findViewById(R.id.close_button).performClick();
        assertFalse(window.isShowing());
        assertTrue(paint.get().isFinishing());
    }

    /**
     * Watermark removal and +3 tips after a rewarded ad; 'next picture' opens the first picture
     * of the list that has not been started.
     */
    @Test
    public void adRewardsAndNext() throws Exception {
        // Home is built only so the catalogue loads; its controller is not kept.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Host.until("catalogue", () -> PageManager.getInstance().findPageByName("daily_007") != null);
        // the list starts with the two daily pictures; the first one is started
        assertEquals("daily_007", PageManager.getInstance().getNetworkPages(0).get(0).name);
        // Progress is saved on the database thread and waited for, so "next picture" treats
        // daily_007 as started and opens daily_006 instead.
        App.postToDbThread(() -> new RegionManager().saveProgress("daily_007", "svg", 11));
        Host.waitDb();
        ActivityController<ColorPaintActivity> paint = Host.open("svglocal/local_001.svg", "local_001", true);
        View popup = Painting.finish(paint.get()).getContentView();

        assertEquals(View.VISIBLE, popup.findViewById(R.id.watermark_iv).getVisibility());
        // Tapping the watermark opens a MaterialDialog whose positive button is pressed next. The
        // test then expects the watermark to become INVISIBLE, not GONE.
        popup.findViewById(R.id.watermark_iv).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.until("watermark removed", () -> popup.findViewById(R.id.watermark_iv).getVisibility() == View.INVISIBLE);
        assertFalse(ImageResultPopup.isWatermarkShown("local_001"));

        // Read before the tap, so the +3 is checked against whatever count the fresh state starts
        // with.
        int tips = PageManager.getInstance().getTipsCount();
        popup.findViewById(R.id.rate_layout).performClick();
        Host.until("tips", () -> PageManager.getInstance().getTipsCount() == tips + 3);
        assertEquals(App.getAppContext().getString(R.string.reward_tips_got), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, popup.findViewById(R.id.rate_layout).getVisibility());

        // Drains the queue so the awaitStarted below cannot match a ColorPaintActivity started
        // earlier.
        Painting.started(ColorPaintActivity.class);
        popup.findViewById(R.id.unlock_layout).performClick();
        assertEquals("daily_006", Painting.awaitStarted(ColorPaintActivity.class).getStringExtra("name"));
        assertTrue(paint.get().isFinishing());
    }

    /** A 'next picture' still locked behind a rewarded ad opens once the ad has been watched. */
    @Test
    public void lockedNextAfterAd() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        Host.until("catalogue", () -> PageManager.getInstance().findPageByName("net_003") != null);
        // started: everything before net_003 (saleType 1)
        for (String name : new String[]{"daily_007", "daily_006", "tc_000007101", "tc_000009241"}) {
            App.postToDbThread(() -> new RegionManager().saveProgress(name, "svg", 11));
        }
        Host.waitDb();
        ActivityController<ColorPaintActivity> paint = Host.open("svglocal/local_001.svg", "local_001", true);
        View popup = Painting.finish(paint.get()).getContentView();

        Painting.started(ColorPaintActivity.class);
        popup.findViewById(R.id.unlock_layout).performClick();
        assertEquals("net_003", Painting.awaitStarted(ColorPaintActivity.class).getStringExtra("name"));
        // Watching the ad also unlocks net_003 for good.
        assertTrue(PageManager.isUnlocked("net_003"));
    }

    /**
     * The last picture of a category is for subscribers only: past it, an unsubscribed user's
     * 'next' closes the popup and the picture.
     */
    @Test
    public void nextPastSubscriberOnlyCloses() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // the type-3 banners' category: net_003 (saleType 1), then net_004 (saleType 2)
        Host.until("category", () -> PageManager.getInstance().getPagesByKey("3") != null && PageManager.getInstance().getPagesByKey("3").size() == 2);
        // The banner type is set by hand to the key of the category waited for above.
        App.getInstance().banner = new BannerInfo();
        App.getInstance().banner.type = "3";
        PageInfo net003 = PageManager.getInstance().findPageByName("net_003");
        Painting.started(ColorPaintActivity.class);
        // Started through the app's own entry point and then opened from the intent it produced,
        // so the painting gets net_003's URL and cache flag.
        ColorPaintActivity.startActivity(net003.imageUrl, net003.name, net003.isFromCache, true);
        ActivityController<ColorPaintActivity> paint = Host.open(Painting.awaitStarted(ColorPaintActivity.class));
        PopupWindow window = Painting.finish(paint.get());

        window.getContentView().findViewById(R.id.unlock_layout).performClick();
        assertFalse(window.isShowing());
        assertTrue(paint.get().isFinishing());
    }

    /** A subscriber's close button closes the popup and the picture. */
    @Test
    public void subscriberCloses() throws Exception {
        ActivityController<ColorPaintActivity> paint = Host.open("svglocal/local_001.svg", "local_001", true);
        PopupWindow window = Painting.finish(paint.get());

        // Kept in bought right away, so tearDown consumes it even if an assertion below fails.
        bought = BillingClient.recordPurchase("lite_coloring_year");
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class).setup();
        Host.idle(300);
        pay.get().findViewById(R.id.pay).performClick();
        // only until the purchase is taken: the order server's later "not subscribed" stays queued
        for (int i = 0; i < 20 && !App.getInstance().isSubscribed(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(App.getInstance().isSubscribed());

        window.getContentView().findViewById(R.id.close_button).performClick();
        assertFalse(window.isShowing());
        assertTrue(paint.get().isFinishing());
    }

    /** The store account is shared by all tests: a purchase recorded here is used up. */
    @After
    public void tearDown() {
        if (bought != null) {
            // The empty callback ignores the result of consuming.
            BillingManager.getInstance().consumePurchase(bought.d(), (result, token) -> {
            });
        }
    }

    /** Whether the popup's replay has drawn the given colour. */
    static boolean replayShows(View popup, int color) {
        View anim = popup.findViewById(R.id.regionAnimView);
        // Math.max(1, …) keeps the bitmap at least 1×1, because createBitmap rejects a zero size
        // before the view has been laid out.
        Bitmap b = Bitmap.createBitmap(Math.max(1, anim.getWidth()), Math.max(1, anim.getHeight()), Bitmap.Config.ARGB_8888);
        anim.draw(new Canvas(b));
        // Only every second pixel in each direction is sampled, a quarter of them, so an area of
        // the colour narrower than two pixels can be missed. The match is on the exact ARGB value.
        for (int x = 0; x < b.getWidth(); x += 2) {
            for (int y = 0; y < b.getHeight(); y += 2) {
                if (b.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }
}
