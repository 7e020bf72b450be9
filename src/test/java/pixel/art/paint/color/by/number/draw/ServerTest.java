/*
 * Checks that the catalogue fetched from AppServer reaches both HomeActivity's first grid and
 * PageManager. Home is started with a plain intent and the grid is awaited until
 * LaunchTest.firstGrid reports 13 names; PageManager's category-0 list is then compared with it
 * name by name, including the position where the bundled pictures begin. The server's request log
 * confirms the catalogue POST and its form body.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import server.AppServer;

/**
 * The catalogue reaching Home from the stand-in server (its tabs are HomeJobsTest's, Home without
 * a server too).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerTest {

    /**
     * Kept from setUp so its recorded requests can be read.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        server = Host.server();
    }

    @Test
    public void catalogueReachesHomeAndPageManager() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // 13 is the whole list: seven network pictures followed by the six bundled ones.
        Host.until("the catalogue in the grid", () -> LaunchTest.firstGrid(home).size() == 13);
        List<String> all = new ArrayList<>();
        for (PageInfo p : PageManager.getInstance().getNetworkPages(0)) {
            all.add(p.name);
        }
        for (String name : new String[]{"tc_000007101", "tct000005", "daily_007", "local_001", "local_006"}) {
            assertTrue(all + " lacks " + name, all.contains(name));
        }
        assertEquals(13, all.size());
        // network pictures first (newest first), the bundled ones after
        assertEquals("local_001", all.get(7));
        // Grid and PageManager must agree in order, not just in content.
        assertEquals(all, LaunchTest.firstGrid(home));
        assertEquals("tc_000007101", PageManager.getInstance().pagesByCategory.get(1).get(0).name);
        // The log string is the assertion message, so a failure prints every request; the
        // catalogue POST carries an empty token.
        assertTrue(server.requests.toString(), server.requests.toString().contains("POST /color/servlet/JsonServletLite token=&debug=0&version=1"));
    }
}
