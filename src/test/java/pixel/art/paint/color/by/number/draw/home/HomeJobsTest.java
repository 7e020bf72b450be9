/*
 * Runs Home's jobs through its real views under Robolectric: the library tabs and grid badges, the
 * sale list, the banner carousel, the category screen, Daily, Discovery, Back handling and the
 * offline case. home() builds HomeActivity and idles until the carousel holds four slides; the
 * helpers read started intents, find the resumed list for a category type, scroll an item into
 * view, or wait for an image to hold a bitmap. Progress is saved through ProgressRepository before
 * Home is built so the grid binds with it. Each test begins from Host.fresh() and Host.server().
 */
package pixel.art.paint.color.by.number.draw.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.stx.xhb.xbanner.XBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.Host;
import pixel.art.paint.color.by.number.draw.LaunchTest;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.CatActivity;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.bean.ImageProgressInfo;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.event.PageListUpdatedEvent;
import pixel.art.paint.color.by.number.draw.fragment.ColorCatListFragment;
import pixel.art.paint.color.by.number.draw.fragment.DailyFragment;
import pixel.art.paint.color.by.number.draw.fragment.ImageListFragment;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.manager.ProgressRepository;
import pixel.art.paint.color.by.number.draw.manager.RegionManager;

/**
 * The Home jobs run as a user runs them: Home started as the splash
 * starts it, against the stand-in server, and the app's own views pressed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.server();
    }

    /** Starts Home and waits for the catalogue and the banner list (4 carousel slides). */
    private HomeActivity home() {
        // Idles in 100 ms steps, at most 100 of them (10 s), until the banner exists and its pager
        // has at least 4 pages; it does not fail if they never come, leaving that to the test.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int i = 0; i < 100 && (home.findViewById(R.id.banner) == null || slides(home).getAdapter().getCount() < 4); i++) {
            Host.idle(100);
        }
        // A further 300 ms of idling once the loop ends.
        Host.idle(300);
        return home;
    }

    private static ViewPager slides(Activity home) {
        // The carousel's ViewPager is XBanner's first child; the cast throws if the banner lays
        // out otherwise.
        return (ViewPager) ((XBanner) home.findViewById(R.id.banner)).getChildAt(0);
    }

    /** Turns the carousel to slide p and taps it. */
    private static void tapSlide(Activity home, int p) {
        ViewPager pager = slides(home);
        // Jumps without animation, then idles so the pager lays out the new page.
        pager.setCurrentItem(p, false);
        Host.idle(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset:
            // with 1080-px pages at page 2, scrollX is 2160 and the child laid out at left 2160 is
            // clicked.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        // No child at the scroll offset means the slide never came into view.
        throw new AssertionError("slide " + p + " not shown");
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A null name skips the extra check, for screens started without a picture name.
     */
    private static void assertStarted(Class<?> activity, String name) {
        Intent intent = started();
        assertNotNull("nothing started", intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        if (name != null) assertEquals(name, intent.getStringExtra("name"));
    }

    /** The resumed list of the library tab with this key_cat_type. */
    private static RecyclerView grid(HomeActivity home, int catType) {
        for (Fragment f : Host.fragments(home)) {
            // Only a resumed fragment matches, so a list with the same type that is not resumed is
            // passed over; none at all throws.
            if (f instanceof ColorCatListFragment && f.isResumed() && f.getArguments().getInt("key_cat_type") == catType) {
                return f.getView().findViewById(R.id.recycler);
            }
        }
        throw new AssertionError("no list " + catType);
    }

    /** The item view at position p, scrolled into view. */
    private static View item(RecyclerView list, int p) {
        // Scrolls first because findViewHolderForAdapterPosition returns null for a position with
        // no bound view, which would throw here.
        list.scrollToPosition(p);
        Host.idle(100);
        return list.findViewHolderForAdapterPosition(p).itemView;
    }

    private static void selectHomeTab(HomeActivity home, int i) {
        ((TabLayout) home.findViewById(R.id.tab)).getTabAt(i).select();
        Host.idle(500);
    }

    private static List<String> tabTitles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab without text into "null" instead of throwing.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** Whether the image view gets a loaded picture (not its placeholder) within a few seconds. */
    private static boolean loaded(ImageView v) {
        // Polls up to 30 times at 100 ms, about 3 s; a placeholder that is not a BitmapDrawable
        // counts as not loaded.
        for (int i = 0; i < 30 && !(v.getDrawable() instanceof BitmapDrawable); i++) {
            Host.idle(100);
        }
        return v.getDrawable() instanceof BitmapDrawable;
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    private static void saveProgress(String name, int percent) {
        // Builds the record a partly or fully painted picture leaves; isCompleted is set only at
        // 100 percent.
        ImageProgressInfo info = new ImageProgressInfo();
        info.imageId = "id_" + name;
        info.imageName = name;
        info.imagePath = "svglocal/" + name + ".svg";
        info.finishPercent = percent;
        info.isCompleted = percent == 100;
        new ProgressRepository().saveProgress(info);
    }

    /** Back on another tab returns to the first; Back there asks, and Exit leaves (the tabs themselves are LaunchTest's). */
    @Test
    public void homeShell() {
        HomeActivity home = home();
        TabLayout tabs = home.findViewById(R.id.tab);
        ViewPager pager = home.findViewById(R.id.vp_home);
        // Selecting tab 2 moves Home's pager with it.
        selectHomeTab(home, 2);
        assertEquals(2, pager.getCurrentItem());

        // The first Back on a tab other than 0 returns to tab 0 and keeps Home open.
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertFalse(home.isFinishing());

        // Back on tab 0 shows an exit dialog, and its positive button finishes Home.
        home.onBackPressed();
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(home.isFinishing());
    }

    /**
     * New, the sale tab, then the categories with pictures in the app's order; items with
     * thumbnail, badges and the ring or done mark from saved progress (a tap is PictureOpenTest's).
     */
    @Test
    public void libraryByCategory() {
        // Saved before Home is built: 40 percent should show a ring, 100 the done mark.
        saveProgress("net_004", 40);
        saveProgress("tc_000009241", 100);
        HomeActivity home = home();
        // These are the library's own tablayout titles, not Home's tab bar, in order.
        assertEquals(Arrays.asList("New", "Hot", "Animals", "Food", "Love", "Cute", "Flowers"),
                tabTitles((TabLayout) home.findViewById(R.id.tablayout)));

        RecyclerView list = grid(home, 0);
        List<String> names = new ArrayList<>();
        // Grid positions follow PageManager's category-0 order, so names.indexOf gives each
        // picture's adapter position.
        for (int i = 0; i < PageManager.getInstance().getNetworkPages(0).size(); i++) {
            names.add(PageManager.getInstance().getNetworkPages(0).get(i).name);
        }
        assertEquals(13, list.getAdapter().getItemCount());

        // net_003 has no saved progress, keeps its sale badge and gets a loaded thumbnail.
        View locked = item(list, names.indexOf("net_003"));
        assertTrue(shown(locked.findViewById(R.id.sale)));
        assertTrue("thumbnail", loaded(locked.findViewById(R.id.image)));
        // local_004, a bundled picture, also carries the badge.
        View vip = item(list, names.indexOf("local_004"));
        assertTrue(shown(vip.findViewById(R.id.sale)));
        // net_004 at 40 percent shows the progress ring instead of the badge.
        View started = item(list, names.indexOf("net_004"));
        assertTrue(shown(started.findViewById(R.id.progress)));
        assertFalse("a started VIP picture loses its badge", shown(started.findViewById(R.id.sale)));
        // tc_000009241 at 100 percent shows the done mark and no ring.
        View done = item(list, names.indexOf("tc_000009241"));
        assertTrue(shown(done.findViewById(R.id.done)));
        assertFalse(shown(done.findViewById(R.id.progress)));
    }

    /**
     * The sale tab follows a new catalogue (PageListUpdatedEvent). Home's library rebuilds its pages on that
     * event before the list would get it, so the event is handed to the sale list itself.
     */
    @Test
    public void saleListOnNewCatalogue() {
        HomeActivity home = home();
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(1).select();
        Host.idle(300);
        // The sale list has category type 333 and is resumed once library tab 1 is selected.
        RecyclerView list = grid(home, 333);
        int onSale = PageManager.getInstance().pagesOnSale.size();
        assertEquals(onSale, list.getAdapter().getItemCount());

        // Adds one page to pagesOnSale directly; calling the sale fragment's onMessageEvent then
        // must raise its count by exactly that one.
        PageManager.getInstance().pagesOnSale.add(PageManager.getInstance().findPageByName("net_004"));
        ColorCatListFragment sale = (ColorCatListFragment) Host.fragments(home).stream()
                .filter(f -> f instanceof ColorCatListFragment && f.getArguments().getInt("key_cat_type") == 333).findFirst().get();
        sale.onMessageEvent(new PageListUpdatedEvent());
        assertEquals(onSale + 1, list.getAdapter().getItemCount());
    }

    /** After the library's view is made anew, its New grid is shown again. */
    @Test
    public void libraryViewMadeAgain() {
        HomeActivity home = home();
        Fragment library = Host.fragment(home, ImageListFragment.class);
        // Rebuilds the library fragment's view; the new recycler must again hold all 13 items.
        Host.remakeView(home, library);

        RecyclerView list = library.getView().findViewById(R.id.recycler);
        assertEquals(13, list.getAdapter().getItemCount());
    }

    /**
     * The server's slides (type 0, one per type 1-9, VIP, featured; type 12 is not a slide),
     * each tap doing its own thing.
     */
    @Test
    public void carousel() throws Exception {
        HomeActivity home = home();
        assertEquals(4, slides(home).getAdapter().getCount());
        List<String> requests = Host.server().requests;
        // Slide images load on their own, so the first one's request is awaited before any tap.
        Host.until("the first slide's image fetched", () -> requests.toString().contains("GET /colorapp/bannerlite/slide_a.png"));

        // Slide 0 opens a picture by name, slide 1 a category, slide 2 the pay screen and slide 3
        // the featured picture; each start is read off before the next tap.
        tapSlide(home, 0);
        assertStarted(ColorPaintActivity.class, "tc_000007101");
        tapSlide(home, 1);
        assertStarted(CatActivity.class, null);
        // The tapped slide's banner, of type "3", is left on App as the chosen one.
        assertEquals("3", App.getInstance().banner.type);
        tapSlide(home, 2);
        assertStarted(PayActivity.class, null);
        tapSlide(home, 3);
        assertStarted(ColorPaintActivity.class, PageManager.getInstance().getFeaturedPage().name);
    }

    /**
     * The category screen shows its banner's head image and every picture of that banner
     * type; with no banner chosen it closes.
     */
    @Test
    public void categoryScreen() throws Exception {
        // With no banner chosen yet, CatActivity finishes during setup.
        assertTrue(Robolectric.buildActivity(CatActivity.class).setup().get().isFinishing());

        HomeActivity home = home();
        tapSlide(home, 1);
        // Builds the category screen from the intent slide 1 started, after that tap set App's
        // banner.
        CatActivity cat = Robolectric.buildActivity(CatActivity.class, started()).setup().get();
        Host.idle(1000);
        assertFalse(cat.isFinishing());
        RecyclerView list = cat.findViewById(R.id.recycler);
        // Two items: one picture from each type-3 banner.
        assertEquals("both type-3 banners' pictures", 2, list.getAdapter().getItemCount());
        assertTrue(Host.server().requests.toString().contains("GET /banners/cat_a_head.png"));
    }

    /** The category screen's lists: a picture a banner type names twice is listed once, also a bundled one without times. */
    @Test
    public void samePictureTwiceUnderOneBannerType() {
        PageInfo a = new PageInfo(), b = new PageInfo();
        a.id = b.id = "-1";
        a.name = b.name = "local_001";
        a.imageUrl = b.imageUrl = "svglocal/local_001.svg";
        a.isFromCache = b.isFromCache = true;
        // Two pages with the same name under key "3" leave one entry.
        PageManager.getInstance().addPageToKey("3", a);
        PageManager.getInstance().addPageToKey("3", b);
        assertEquals(1, PageManager.getInstance().getPagesByKey("3").size());
    }

    /** The featured daily picture on top with its date, this month's others below; the top opens. */
    @Test
    public void daily() {
        HomeActivity home = home();
        selectHomeTab(home, 2);
        assertTrue(shown(home.findViewById(R.id.daily_layout)));
        assertFalse(shown(home.findViewById(R.id.empty_layout)));
        // The date reads day, comma, space and the English month name, so day 5 gives "5, "
        // followed by the month.
        Calendar now = Calendar.getInstance();
        String month = new DateFormatSymbols(Locale.ENGLISH).getMonths()[now.get(Calendar.MONTH)];
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + ", " + month,
                ((TextView) home.findViewById(R.id.date_text)).getText().toString());

        RecyclerView list = home.findViewById(R.id.daily_list);
        // Row 0 is the month header, a TextView; row 1 is the month's one picture.
        assertEquals("a month header and one picture", 2, list.getAdapter().getItemCount());
        assertEquals(month, ((TextView) item(list, 0)).getText().toString());

        // Tapping the top image opens the featured picture.
        home.findViewById(R.id.day_bg_image).performClick();
        assertStarted(ColorPaintActivity.class, PageManager.getInstance().getFeaturedPage().name);
    }

    /** After the Daily view is made anew, a picture finished since shows its done mark. */
    @Test
    public void dailyViewMadeAgain() {
        HomeActivity home = home();
        selectHomeTab(home, 2);
        Host.remakeView(home, Host.fragment(home, DailyFragment.class));
        RecyclerView list = home.findViewById(R.id.daily_list);
        // After the view is rebuilt, row 1 shows no done mark yet.
        assertFalse(shown(item(list, 1).findViewById(R.id.iv_complete)));

        // Marks the first month's first picture done, with progress 100 and a saved thumbnail,
        // then idles so row 1 rebinds with the mark.
        String name = PageManager.getInstance().pagesByMonth.values().iterator().next().get(0).name;
        PageManager.getInstance().setProgress(name, 100);
        new RegionManager().saveThumbnail(name, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        Host.idle(100);
        assertTrue(shown(item(list, 1).findViewById(R.id.iv_complete)));
    }

    /** One card per banner type over 9, showing the server's image; a tap opens its category. */
    @Test
    public void discovery() throws Exception {
        HomeActivity home = home();
        selectHomeTab(home, 3);
        RecyclerView list = home.findViewById(R.id.discovery_list);
        // One card, for the single banner type above 9 in the catalogue, and the empty screen
        // stays hidden.
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(shown(home.findViewById(R.id.discovery_empty_layout)));
        View card = item(list, 0);
        assertTrue(Host.server().requests.toString().contains("GET /colorapp/bannerlite/disc_a.png"));
        assertTrue("the server's image", loaded(card.findViewById(R.id.banner_image)));

        card.findViewById(R.id.discovery_card).performClick();
        Intent intent = started();
        assertEquals(CatActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped card leaves its banner's name on App, so CatActivity built from the intent
        // stays open.
        assertEquals("tc_000009241", App.getInstance().banner.name);
        assertFalse(Robolectric.buildActivity(CatActivity.class, intent).setup().get().isFinishing());
    }

    /**
     * With the server out of reach: a toast says so, the bundled pictures and the start-up slides
     * stay, and Daily and Discovery show their empty screens.
     */
    @Test
    public void offline() throws Exception {
        // Binds port 0 for a free port and closes it at once, leaving an address where nothing
        // listens.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Points the app.server property at that closed port before Home is built.
        System.setProperty("app.server", "http://127.0.0.1:" + port);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Without the catalogue only the six bundled pictures fill the grid, and a
            // network_error toast is shown.
            Host.until("the bundled pictures", () -> LaunchTest.firstGrid(home).size() == 6);
            assertEquals(home.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            // Three slides remain, one fewer than with the server reachable.
            assertEquals(3, slides(home).getAdapter().getCount());

            selectHomeTab(home, 2);
            assertTrue(shown(home.findViewById(R.id.empty_layout)));
            selectHomeTab(home, 3);
            assertTrue(shown(home.findViewById(R.id.discovery_empty_layout)));
        } finally {
            // Restored in finally so later tests reach the server again even if this one fails.
            System.setProperty("app.server", Host.server().url());
        }
    }
}
