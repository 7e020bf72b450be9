/*
 * Drives Home's "new" list to check how a reward-locked picture is unlocked: by a rewarded
 * interstitial's countdown, by a plain rewarded ad, or not at all when no ad loads, and that the
 * VIP option opens the paywall. Each test builds Home through home(), which waits for the list to
 * match the server catalogue and clears the queue of started activities. card() scrolls to a
 * picture and tap() clicks it and asserts that the unlock popup is up. home() sets the list field
 * that card() reads, so it must run first.
 */
package pixel.art.paint.color.by.number.draw.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.Host;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.ad.preload.RewardedInterstitialManager;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.event.RewardAdShownEvent;
import pixel.art.paint.color.by.number.draw.fragment.ColorCatListFragment;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.view.UnlockPopup;

/**
 * A reward-locked picture on Home's "new" list, the unlock popup and its options.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    /**
     * Set by home() once the list fragment is resumed. It is null until then, and card() needs it.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.server();
    }

    /** Home with its "new" list showing the server's catalogue (the daily free-VIP dialog closed). */
    private HomeActivity home() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(App.getAppContext(), HomeActivity.class)).setup().get();
        // Polls until three things hold: a resumed ColorCatListFragment's recycler exists, the
        // catalogue has net_003, and the adapter has exactly as many items as the network pages at
        // index 0. That way the adapter positions card() uses match PageManager's list.
        Host.until("the catalogue on Home", () -> {
            for (Fragment fragment : Host.fragments(home)) {
                if (fragment instanceof ColorCatListFragment && fragment.isResumed()) {
                    list = fragment.getView().findViewById(R.id.recycler);
                }
            }
            List<PageInfo> pages = PageManager.getInstance().getNetworkPages(0);
            return list != null && pages.stream().anyMatch(page -> page.name.equals("net_003"))
                    && list.getAdapter().getItemCount() == pages.size();
        });
        Host.idle(300);
        // A dialog must have been shown by now. Otherwise getLatestDialog() is null and this line
        // throws.
        ShadowDialog.getLatestDialog().dismiss();
        // Throws away the activities Home started while loading, so each later Steps.started()
        // sees only the ones the test caused.
        Steps.started();
        return home;
    }

    /** The card of the picture on the "new" list. */
    private View card(String name) {
        List<PageInfo> pages = PageManager.getInstance().getNetworkPages(0);
        // A linear search by name. A name that is not in the list runs past the end and throws
        // IndexOutOfBoundsException.
        int position = 0;
        while (!pages.get(position).name.equals(name)) {
            position++;
        }
        // Scrolling and then idling lets the RecyclerView bind the holder. Without this,
        // findViewHolderForAdapterPosition returns null for an item that is off screen.
        list.scrollToPosition(position);
        Host.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view);
    }

    /**
     * Clicks the card and asserts that the latest popup window is a showing UnlockPopup, using the
     * picture name as the failure message. It returns the popup's content view so the options can
     * be looked up.
     */
    private static View tap(String name, View card) {
        card.performClick();
        Host.idle(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(name, popup instanceof UnlockPopup && popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void unlockWithAd() throws Exception {
        home();
        // a rewarded interstitial is loaded: its countdown stands in for the plain ad option
        View popup = tap("net_003", card("net_003"));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.option_ad).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.option_vip).getVisibility());
        // The test expects that, after 4000 ms of idle time, the countdown has played the
        // interstitial, unlocked net_003 and started ColorPaintActivity.
        Host.idle(4000);
        assertTrue(PageManager.isUnlocked("net_003"));
        assertEquals(Collections.singletonList("ColorPaintActivity"), Steps.started());
        // for good: no badge, and a tap opens it
        View card = card("net_003");
        assertEquals(View.GONE, ((View) card.getParent()).findViewById(R.id.sale).getVisibility());
        // If the latest window is the same object after the click, no unlock popup was shown again
        // and the painting opened directly.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        card.performClick();
        assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(Collections.singletonList("ColorPaintActivity"), Steps.started());

        // the interstitial is used up: the plain ad option plays a rewarded ad
        popup = tap("local_002", card("local_002"));
        assertEquals(View.GONE, popup.findViewById(R.id.ad_layout).getVisibility());
        // Registered before the click so that both the shown and the impression events of the
        // rewarded ad are caught.
        StepProbe steps = new StepProbe();
        EventBus.getDefault().register(steps);
        popup.findViewById(R.id.option_ad).performClick();
        Host.idle(300);
        assertTrue(PageManager.isUnlocked("local_002"));
        assertEquals(Collections.singletonList("ColorPaintActivity"), Steps.started());
        // its shown and impression events carry its ad type
        assertEquals(List.of(5, 5), steps.types);
    }

    /** The ad types of the rewarded ads' shown and impression events. */
    public static class StepProbe {
        /**
         * Each RewardAdShownEvent adds its adType, in the order the events arrive.
         */
        List<Integer> types = new ArrayList<>();

        /**
         * EventBus can only call subscriber methods that are public and sit in a public class.
         */
        @Subscribe
        public void on(RewardAdShownEvent event) {
            types.add(event.adType);
        }
    }

    @Test
    public void expiredAd() throws Exception {
        HomeActivity home = home();
        // the rewarded interstitial was loaded over an hour ago: no countdown
        Field loadTime = RewardedInterstitialManager.class.getDeclaredField("loadTimeMillis");
        loadTime.setAccessible(true);
        loadTime.setLong(RewardedInterstitialManager.getInstance(home), System.currentTimeMillis() - 3600_000L - 1000);
        View popup = tap("net_003", card("net_003"));
        assertEquals(View.GONE, popup.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.option_ad).getVisibility());
    }

    @Test
    public void unlockOptions() throws Exception {
        // Set before home() so the flag already holds when Home starts up.
        standin.AdLoads.fail = true;
        home();
        View popup = tap("net_003", card("net_003"));
        // no ad loaded: no countdown, and the plain ad option asks to try later
        assertEquals(View.GONE, popup.findViewById(R.id.ad_layout).getVisibility());
        popup.findViewById(R.id.option_ad).performClick();
        Host.idle(300);
        // Compared with the str_try_later resource rather than a literal, so the check follows the
        // active locale.
        assertEquals(App.getAppContext().getString(R.string.str_try_later), ShadowToast.getTextOfLatestToast());
        assertFalse(PageManager.isUnlocked("net_003"));
        // No activity was started: the failed ad neither unlocked the picture nor opened it.
        assertEquals(Collections.emptyList(), Steps.started());

        // A fresh tap opens the popup again before VIP is chosen.
        tap("net_003", card("net_003")).findViewById(R.id.option_vip).performClick();
        // Choosing VIP hides the popup and starts PayActivity but leaves the picture locked.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(Collections.singletonList("PayActivity"), Steps.started());
        assertFalse(PageManager.isUnlocked("net_003"));
    }
}
