/*
 * Robolectric tests of the app-open ad shown when a screen comes back from the background. A
 * screen is paused, stopped, restarted and resumed, and Steps.started() tells whether
 * HotSplashActivity was started. Because the started splash is only recorded, the test builds it
 * itself and then watches for the ad-closed event and for the splash finishing. A second case
 * turns ads off and times the splash's own close.
 */
package pixel.art.paint.color.by.number.draw.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.Host;
import pixel.art.paint.color.by.number.draw.HotSplashActivity;
import pixel.art.paint.color.by.number.draw.activity.AboutActivity;
import pixel.art.paint.color.by.number.draw.ad.AdTimeChecker;
import pixel.art.paint.color.by.number.draw.ad.OpenAdClosedEvent;

/**
 * The app-open ad when the app comes back to the foreground.
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {

    @Before
    public void setUp() throws Exception {
        Host.fresh();
    }

    /** Counts the app-open ad's closings. */
    public static class ClosedProbe {
        /**
         * Incremented on every OpenAdClosedEvent delivered while the probe is registered.
         */
        int closed;

        @Subscribe
        public void on(OpenAdClosedEvent event) {
            closed++;
        }
    }

    /** A screen of the app that goes to the background and comes back. */
    private static void leaveAndReturn(ActivityController<AboutActivity> screen) {
        // Called first so the later Steps.started() check sees only what this return starts.
        Steps.started();
        screen.pause().stop();
        Host.idle(1000);
        // The 1 s in the background comes before the restart, so the return is seen as coming back
        // to the foreground.
        screen.restart().resume();
    }

    private static ActivityController<HotSplashActivity> hotSplash() {
        // Robolectric records a started activity without launching it, so the splash is built here
        // from its own intent.
        return Robolectric.buildActivity(HotSplashActivity.class, new Intent(App.getAppContext(), HotSplashActivity.class)).setup();
    }

    @Test
    public void adOnReturn() {
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        leaveAndReturn(screen);
        assertTrue(Steps.started().contains("HotSplashActivity"));
        ClosedProbe probe = new ClosedProbe();
        // Registered before the splash is built so its closing event is counted.
        EventBus.getDefault().register(probe);
        ActivityController<HotSplashActivity> splash = hotSplash();
        Host.idle(500);
        // Within 500 ms the ad was shown and closed exactly once, and the splash finished.
        assertEquals(1, probe.closed);
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();

        // while another full-screen ad is up, coming back shows none
        AdTimeChecker.setAdShown(true);
        leaveAndReturn(screen);
        assertFalse(Steps.started().contains("HotSplashActivity"));
    }

    @Test
    public void noAdToShow() {
        // With AdLoads.fail set, no app-open ad loads, so the splash stays up until its timer
        // closes it.
        standin.AdLoads.fail = true;
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();
        leaveAndReturn(screen);
        assertTrue(Steps.started().contains("HotSplashActivity"));
        // its animation and 9.5 s timer, then it closes
        long start = SystemClock.uptimeMillis();
        HotSplashActivity splash = hotSplash().get();
        // At 9 s the splash is still open; one more second passes the 9.5 s timer and it finishes.
        Host.idle(9000 - (SystemClock.uptimeMillis() - start));
        assertFalse(splash.isFinishing());
        Host.idle(1000);
        assertTrue(splash.isFinishing());
    }
}
