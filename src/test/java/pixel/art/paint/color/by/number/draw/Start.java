/*
 * Runs the app from its launcher intent in one test and saves a screenshot of each screen through
 * Host.shot. The splash is shot after 1.5 s and given 9 s more; the started intent is then taken
 * from the splash's shadow or, failing that, the application's, and the activity it names is
 * built. Home is shot after 4 s, then again after selecting tab 2 and tab 3, each given one second
 * for its data.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app in its host as a launcher does, with the stand-in
 * server, lets the splash run its course into Home, and leaves a screenshot of each screen reached
 * under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server at " + Host.server().url());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Host.idle(1500);
        Host.shot(splash, "1-splash");
        Host.idle(9000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The start may be recorded on the application rather than the splash, so both are tried.
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the splash started nothing", next);
        // The class comes from the intent's component, so whatever the splash started is the
        // screen built and shot next.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Host.idle(4000);
        Host.shot(home, "2-home");
        // Home's other tabs with data: Daily and Discovery
        TabLayout tabs = home.findViewById(R.id.tab);
        tabs.getTabAt(2).select();
        Host.idle(1000);
        Host.shot(home, "3-daily");
        tabs.getTabAt(3).select();
        Host.idle(1000);
        Host.shot(home, "4-discovery");
    }
}
