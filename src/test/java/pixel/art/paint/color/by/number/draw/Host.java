/*
 * Gives Robolectric tests and the start command a shared harness. It keeps one local AppServer
 * whose URL is written into the "app.server" system property, and it resets the app's static
 * singletons between tests. Its waits advance the paused main looper in 50 ms steps while sleeping
 * briefly, so the app's background threads also make progress. On top of that come helpers that
 * open the colouring screen, search the fragment tree, tap regions and save screenshots. A test
 * calls fresh first, server if it needs the network, then open; idle and until underlie every
 * wait.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pixel.art.paint.color.by.number.draw.bean.ColorInfo;
import pixel.art.paint.color.by.number.draw.bean.RegionInfo;
import pixel.art.paint.color.by.number.draw.view.ColorPaintView;
import server.AppServer;

/**
 * The host's part for the start command and the tests: the stand-in server with the app's server
 * setting pointing at it, time passing on the main looper while the app's threads work, the
 * colouring screen opened as the app opens it, and screenshots under target/screens.
 */
public class Host {

    /**
     * Static, so there is one per class loader, which means one per Robolectric sandbox.
     */
    private static AppServer server;

    /**
     * Starts the stand-in server once and points the app's "app.server" setting at it. Each
     * Robolectric sandbox has its own Host, and so its own server, but one setting.
     */
    public static AppServer server() throws IOException {
        if (server == null) {
            server = new AppServer(0);
        }
        // Set on every call, even when the server already exists, because the property is shared
        // by the whole process and another sandbox may have pointed it at its own server.
        System.setProperty("app.server", server.url());
        return server;
    }

    /**
     * Robolectric gives each test a new application but keeps the classes, so the app's
     * singletons, the event bus and the stand-ins' state would carry over from the test before.
     * Tests call this first.
     */
    public static void fresh() throws Exception {
        for (String name : new String[]{"pixel.art.paint.color.by.number.draw.db.AppDatabase",
                "pixel.art.paint.color.by.number.draw.manager.PageManager",
                "pixel.art.paint.color.by.number.draw.refresh.BillingManager",
                "pixel.art.paint.color.by.number.draw.ad.AppOpenAdController",
                "pixel.art.paint.color.by.number.draw.ad.BannerAdManager",
                "pixel.art.paint.color.by.number.draw.ad.FullAdManager",
                "pixel.art.paint.color.by.number.draw.ad.preload.AdmobRewardManager",
                "pixel.art.paint.color.by.number.draw.ad.preload.InterstitialManager",
                "pixel.art.paint.color.by.number.draw.ad.preload.RewardedAdManager",
                "pixel.art.paint.color.by.number.draw.ad.preload.RewardedInterstitialManager",
                "pixel.art.paint.color.by.number.draw.ad.tradplus.TradPlusRewardManager",
                "pixel.art.paint.color.by.number.draw.ad.tradplus.TradPlusInterstitialManager",
                "pixel.art.paint.color.by.number.draw.util.ToastManager",
                "org.greenrobot.eventbus.EventBus"}) {
            // A class renamed or removed makes Class.forName throw, so fresh fails instead of
            // silently skipping it.
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final fields of the class's own type are cleared. These are
                // instance fields, so the app builds a new instance when it next asks for one;
                // other static fields keep their values.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // made once per process, so a new one, as a new process would have
        App.getInstance().unregisterActivityLifecycleCallbacks(App.appOpenManager);
        // The old manager is unregistered first, so it stops receiving activity callbacks from the
        // shared application.
        App.appOpenManager = new pixel.art.paint.color.by.number.draw.ad.AppOpenManager(App.getInstance());
        com.bumptech.glide.Glide.tearDown();
        standin.AdLoads.fail = false;
        if (server != null) {
            // Cleared so each test sees only the requests it caused itself.
            server.requests.clear();
        }
        // A static field on the billing class, read by reflection; emptying it means a purchase
        // from the test before does not count as owned.
        Field owned = com.android.billingclient.api.BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((List<?>) owned.get(null)).clear();
    }

    /** Lets ms of main-looper time pass in small steps, giving the app's other threads real time too. */
    public static void idle(long ms) {
        // Rounds up to whole 50 ms steps: ms 120 runs t = 0, 50 and 100, which is 150 ms of looper
        // time. An ms of zero or less runs nothing.
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Lets time pass (50 ms on the main looper, 20 ms real for the app's threads) until done
     * holds; fails after 400 steps.
     */
    public static void until(String what, BooleanSupplier done) {
        // Checked before any time passes, so a condition that already holds returns at once.
        boolean held = done.getAsBoolean();
        // Each step sleeps 15 ms plus the 5 ms inside idle(50), so 400 steps give at most 20 s of
        // looper time and about 8 s of real time.
        for (int i = 0; i < 400 && !held; i++) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle(50);
            held = done.getAsBoolean();
        }
        assertTrue(what, held);
    }

    /** Waits until the app's database thread has done what was posted to it before. */
    public static void waitDb() {
        boolean[] done = {false};
        // The marker is queued after earlier posts, so it becomes true only once they have run,
        // provided the database thread runs its tasks in order.
        App.postToDbThread(() -> done[0] = true);
        until("database thread", () -> done[0]);
    }

    /** Opens a picture through ColorPaintActivity.startActivity, as the app's lists do, and waits for it. */
    public static ActivityController<ColorPaintActivity> open(String url, String name, boolean isFromCache) {
        ColorPaintActivity.startActivity(url, name, isFromCache, false);
        // startActivity only records the intent under Robolectric. getNextStartedActivity takes it
        // off that record, so it must come right after.
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Builds the colouring screen the intent names and waits until its picture has loaded or failed. */
    public static ActivityController<ColorPaintActivity> open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible before the wait
        // begins.
        ActivityController<ColorPaintActivity> c = Robolectric.buildActivity(ColorPaintActivity.class, intent).setup();
        waitLoad(c.get());
        return c;
    }

    /** Waits until the loading panel is gone or shows a failure. */
    public static void waitLoad(ColorPaintActivity a) {
        // Any one of the three is enough: the panel hidden means success, and either error layout
        // means failure.
        until("picture loaded or failed", () -> !shown(a, R.id.loading_layout) || shown(a, R.id.layout_load_failed) || shown(a, R.id.layout_network_error));
        // past the screen's 500 ms guard on the first hint tap
        idle(600);
    }

    /** The activity's fragments, then the fragments each of them holds. */
    public static List<Fragment> fragments(FragmentActivity a) {
        List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        // all.size() is read on every pass, so children appended here are visited in turn,
        // covering the whole tree breadth first.
        for (int i = 0; i < all.size(); i++) {
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return all;
    }

    /** The first of fragments(a) of this type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : fragments(a)) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** The fragment's view destroyed and made anew on the same instance, as on a return from the back stack. */
    public static void remakeView(FragmentActivity a, Fragment f) {
        // Both transactions use commitNow, so the view is really destroyed before it is attached
        // again; idle then lets posted work finish.
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        idle(300);
    }

    public static boolean shown(Activity a, int id) {
        // Throws NullPointerException when the activity has no view with this id.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps n regions of the current colour in turn (the whole picture for a large n). */
    public static void fill(ColorPaintActivity a, int n) {
        ColorPaintView v = a.findViewById(R.id.color_paint);
        // Region rectangles are in the drawable's own units; dividing by its intrinsic size gives
        // the 0..1 fractions that onPhotoTap takes.
        float w = v.getDrawable().getIntrinsicWidth(), h = v.getDrawable().getIntrinsicHeight();
        // At most 50 passes over all regions; stops early once n is used up or the picture reports
        // 100 progress.
        for (int guard = 0; n > 0 && v.getProgress() < 100 && guard < 50; guard++) {
            for (ColorInfo ci : v.getColorInfoList()) {
                for (RegionInfo r : ci.regions) {
                    if (n > 0 && ci.color.equals(a.getCurrentColor())) {
                        int before = ci.finishedCount;
                        v.onPhotoTap(v, r.rectF.centerX() / w, r.rectF.centerY() / h);
                        // n falls only by regions actually finished, read from finishedCount, so a
                        // tap that completes nothing costs nothing.
                        n -= ci.finishedCount - before;
                    }
                }
            }
            // Lets posted work run between passes.
            idle(100);
        }
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    public static void shot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least 1×1, because createBitmap rejects a zero width or height, which a window that
        // was never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative to the working directory; the result is ignored because an existing
        // directory is fine.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
