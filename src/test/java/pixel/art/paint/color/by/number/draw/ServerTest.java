package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.fragment.ColorCatListFragment;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.util.PathUtils;
import pixel.art.paint.color.by.number.draw.view.ColorPaintView;
import server.AppServer;

/**
 * J4/J7 against the stand-in server: the catalogue reaching Home, a network picture downloaded and
 * opened, and Home without a server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        server = Host.server();
    }

    /** Home as the splash starts it, once its first tab's grid holds size pictures. */
    private static HomeActivity home(int size) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        LaunchTest.until(() -> LaunchTest.firstGrid(home).size() == size, 10000);
        return home;
    }

    private static List<String> names(List<PageInfo> pages) {
        List<String> names = new ArrayList<>();
        for (PageInfo p : pages) {
            names.add(p.name);
        }
        return names;
    }

    @Test
    public void catalogueReachesHomeTabsAndPageManager() throws Exception {
        HomeActivity home = home(13);
        List<String> all = names(PageManager.getInstance().getNetworkPages(0));
        for (String name : new String[]{"tc_000007101", "tct000005", "daily_007", "local_001", "local_006"}) {
            assertTrue(all + " lacks " + name, all.contains(name));
        }
        assertEquals(13, all.size());
        // network pictures first (newest first), the bundled ones after
        assertEquals("local_001", all.get(7));
        assertEquals(all, LaunchTest.firstGrid(home));
        // "Cute" (catId 4) and "Love" (9) exist only in the catalogue
        TabLayout cats = home.findViewById(R.id.tablayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cats.getTabCount(); i++) {
            titles.add(String.valueOf(cats.getTabAt(i).getText()));
        }
        assertTrue(titles.toString(), titles.contains(home.getString(R.string.cat_cute)));
        assertTrue(titles.toString(), titles.contains(home.getString(R.string.cat_love)));
        assertEquals("tc_000007101", PageManager.getInstance().pagesByCategory.get(1).get(0).name);
        assertTrue(server.requests.toString(), server.requests.toString().contains("POST /color/servlet/JsonServletLite token=&debug=0&version=1"));
    }

    @Test
    public void networkPictureOpensFromTheGrid() throws Exception {
        HomeActivity home = home(13);
        RecyclerView grid = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ColorCatListFragment && f.getArguments().getInt("key_cat_type") == 0 && f.getView() != null) {
                grid = f.getView().findViewById(R.id.recycler);
            }
        }
        int pos = LaunchTest.firstGrid(home).indexOf("tc_000007101");
        grid.scrollToPosition(pos);
        Host.idle(100);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        grid.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.card_view).performClick();

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ColorPaintActivity.class.getName(), open.getComponent().getClassName());
        ColorPaintActivity paint = Robolectric.buildActivity(ColorPaintActivity.class, open).setup().get();
        ColorPaintView view = paint.findViewById(R.id.color_paint);
        LaunchTest.until(() -> view.getDrawable() != null, 10000);
        assertNotNull("the picture did not load", view.getDrawable());
        assertTrue(new File(PathUtils.getSvgLocalDir(), "tc_000007101.svg").isFile());
        RecyclerView palette = paint.findViewById(R.id.recycler_view);
        assertTrue(palette.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, palette.getVisibility());
        assertTrue(server.requests.toString().contains("GET /tcolorlite/image/tc_000007101.svg"));
    }

    @Test
    public void withoutServerHomeKeepsBundledPicturesAndSaysSo() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("app.server", "http://127.0.0.1:" + port);
        try {
            HomeActivity home = home(6);
            LaunchTest.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
            assertEquals(home.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            List<String> grid = LaunchTest.firstGrid(home);
            assertEquals(6, grid.size());
            assertTrue(grid.containsAll(names(PageManager.getInstance().getLocalPages())));
            assertEquals(4, ((TabLayout) home.findViewById(R.id.tab)).getTabCount());
        } finally {
            System.setProperty("app.server", server.url());
        }
    }
}
