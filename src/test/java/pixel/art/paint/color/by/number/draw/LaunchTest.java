/*
 * Drives the launch path under Robolectric: a launcher intent builds SplashActivity, the main
 * looper is advanced by a chosen time, and the activity the application recorded as started is
 * read back. The first test follows that intent into HomeActivity and checks the tab titles and
 * the first grid's picture names, which firstGrid reads from the adapter's public items field by
 * reflection. The other two tests time the splash's fallback when no ad loads, and check that
 * bringing the splash back after the ad starts nothing more.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.fragment.ColorCatListFragment;

/**
 * The launcher starts SplashActivity, which runs its course into HomeActivity; Home shows its
 * four tabs and the bundled pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.server();
    }

    /** Starts the splash as the launcher does and returns what it started after ms. */
    static Intent launch(long ms) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        // setup() takes the splash through create, start and resume; delayed work it posts is left
        // for Host.idle(ms) to advance.
        Robolectric.buildActivity(SplashActivity.class, main).setup();
        Host.idle(ms);
        // getNextStartedActivity removes the oldest recorded intent and returns it, or null when
        // nothing was started, so a second call sees the one after.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The pictures in the grid of Home's first tab ("new", category 0). */
    @SuppressWarnings("unchecked")
    public static List<String> firstGrid(HomeActivity home) {
        for (Fragment f : Host.fragments(home)) {
            // Only the category-0 list that already has a view counts; a fragment without a view
            // is passed over, and when none matches an empty list comes back.
            if (f instanceof ColorCatListFragment && f.getArguments().getInt("key_cat_type") == 0 && f.getView() != null) {
                RecyclerView grid = f.getView().findViewById(R.id.recycler);
                List<String> names = new ArrayList<>();
                try {
                    // getField finds only a public field, so the adapter's items must be public;
                    // setAccessible covers a non-public adapter class, and any lookup failure
                    // becomes an AssertionError that fails the test.
                    Field items = grid.getAdapter().getClass().getField("items");
                    items.setAccessible(true);
                    for (PageInfo p : (List<PageInfo>) items.get(grid.getAdapter())) {
                        names.add(p.name);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                // The reflected list must match the adapter's count, so an items field that
                // differs from what the grid shows fails here.
                assertEquals(names.size(), grid.getAdapter().getItemCount());
                return names;
            }
        }
        // Empty rather than null lets callers poll with size() > 0 before the grid exists.
        return new ArrayList<>();
    }

    @Test
    public void launcherReachesHomeWithTabsAndBundledPictures() throws Exception {
        // 10000 ms covers the splash's 9.5 s countdown, so Home has been started by then.
        Intent next = launch(10000);
        assertNotNull("the splash started nothing", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TabLayout tabs = home.findViewById(R.id.tab);
        // Tabs may be added after setup returns, so their count is awaited before it is checked.
        Host.until("tabs", () -> tabs.getTabCount() > 0);
        assertEquals(4, tabs.getTabCount());
        // Expected titles in tab order; each is read from the tab's custom view, through its
        // title_tv.
        int[] titles = {R.string.color, R.string.tab_txt_select, R.string.daily, R.string.discovery};
        for (int i = 0; i < 4; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.title_tv);
            assertEquals(home.getString(titles[i]), title.getText().toString());
        }
        Host.until("grid", () -> firstGrid(home).size() > 0);
        List<String> grid = firstGrid(home);
        // local_001 to local_006 must all be present; other names may be there as well.
        for (int i = 1; i <= 6; i++) {
            assertTrue(grid + " lacks local_00" + i, grid.contains("local_00" + i));
        }
    }

    /** With no app-open ad the splash waits its 9.5 s and then goes Home by its timer. */
    @Test
    public void withoutAnAdTheTimerGoesHome() {
        // With AdLoads.fail set no ad loads, so the timer is the only way to Home.
        standin.AdLoads.fail = true;
        long start = SystemClock.uptimeMillis();
        // launch(0) only creates the splash, and nothing has been started yet.
        assertNull(launch(0));
        // the splash's own animation lets some time pass already
        Host.idle(9000 - (SystemClock.uptimeMillis() - start));
        // Half a second before the 9.5 s mark, nothing has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // One more second passes the 9.5 s mark, so the timer has fired.
        Host.idle(1000);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The app-open ad shown at the end of the countdown covers the splash; after it closes Home is started once. */
    @Test
    public void afterTheAdHomeStartsOnce() {
        // AdLoads.fail stays unset here, and the splash is built without a launcher intent.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Host.idle(10000);
        // Reading the start also removes it from the queue, so only later starts are seen below.
        assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // the ad's screen stopped the splash, and its close starts the splash again
        splash.pause().stop().restart().resume();
        Host.idle(10000);
        // Another 10 s after resume records no further start, so Home is started exactly once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
