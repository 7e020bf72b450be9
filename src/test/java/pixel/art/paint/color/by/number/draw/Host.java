package pixel.art.paint.color.by.number.draw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import server.AppServer;

/**
 * The host's part for the start command and the tests: the stand-in server with the app's server
 * setting pointing at it, time passing on the main looper while the app's threads work, and
 * screenshots under target/screens.
 */
public class Host {

    private static AppServer server;

    /** Starts the stand-in server once and points the app's "app.server" setting at it. */
    public static AppServer server() throws IOException {
        if (server == null) {
            server = new AppServer(0);
            System.setProperty("app.server", server.url());
        }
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
                "org.greenrobot.eventbus.EventBus",
                "com.google.firebase.analytics.FirebaseAnalytics"}) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // made once per process, so a new one, as a new process would have
        App.getInstance().unregisterActivityLifecycleCallbacks(App.appOpenManager);
        App.appOpenManager = new pixel.art.paint.color.by.number.draw.ad.AppOpenManager(App.getInstance());
        com.bumptech.glide.Glide.tearDown();
        standin.AdLoads.fail = false;
        if (server != null) {
            server.requests.clear();
        }
        Field owned = com.android.billingclient.api.BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((java.util.List<?>) owned.get(null)).clear();
    }

    /** Lets ms of main-looper time pass in small steps, giving the app's other threads real time too. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    public static void shot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
