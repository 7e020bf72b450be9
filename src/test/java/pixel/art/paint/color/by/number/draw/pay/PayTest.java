/*
 * Robolectric tests of subscribing, restoring, the purchase sync at Home start and the automatic
 * paywall. setUp registers a billing service for the bind intent, so billing counts as available
 * unless withoutStore removes it. Purchases exist only after BillingClient.recordPurchase; the
 * tests then check the tips, dialogs and toasts the app shows, and the requests it sends, read by
 * Steps.request from the point `from` each test notes. The order server never confirms a
 * subscription, so the subscribed state is later taken back.
 */
package pixel.art.paint.color.by.number.draw.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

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

import java.util.Collections;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.Host;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.refresh.PurchaseEvent;

/**
 * Subscribe, restore, background sync and the automatic paywall, against the
 * billing stand-in (unpaid unless the test records a purchase) and the order server stand-in
 * (never confirms a subscription).
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.server();
        // a device with the Play Store, whose billing service BillingManager.isBillingAvailable looks for
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        // Registering the resolve info for the bind intent lets a query for that intent find the
        // billing service.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), store);
    }

    private static PayActivity pay() {
        // Built from its own intent; the 300 ms idle lets the plan prices load before the caller
        // reads them.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent(App.getAppContext(), PayActivity.class)).setup().get();
        Host.idle(300);
        return pay;
    }

    private static String text(PayActivity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    /** Notes whether the app counts as subscribed when it announces a purchase. */
    public static class PurchaseProbe {
        /**
         * Stays null until a PurchaseEvent arrives, so null means no event was delivered, as
         * distinct from false.
         */
        Boolean subscribed;

        @Subscribe
        public void on(PurchaseEvent event) {
            subscribed = App.getInstance().isSubscribed();
        }
    }

    @Test
    public void subscribe() throws Exception {
        PayActivity pay = pay();
        assertEquals("$4.99", text(pay, R.id.price_1));
        assertEquals("$29.99", text(pay, R.id.price_2));
        assertEquals("$19.99", text(pay, R.id.price_3));
        assertEquals("$59.88", text(pay, R.id.price_2_discount));
        // The second plan is chosen by default; clicking the first plan selects it alone.
        assertTrue(pay.findViewById(R.id.price_2_container).isSelected());
        pay.findViewById(R.id.price_1_container).performClick();
        assertTrue(pay.findViewById(R.id.price_1_container).isSelected());
        assertFalse(pay.findViewById(R.id.price_2_container).isSelected());

        // the store's purchase flow ends unpaid
        int tips = PageManager.getInstance().getTipsCount();
        // With no purchase recorded the purchase flow ends unpaid: no subscription, no added tips,
        // no dialog.
        pay.findViewById(R.id.pay).performClick();
        Host.idle(300);
        assertFalse(App.getInstance().isSubscribed());
        assertEquals(tips, PageManager.getInstance().getTipsCount());
        assertNull(ShadowDialog.getLatestDialog());

        // the chosen plan bought at the store
        Purchase purchase = BillingClient.recordPurchase("lite_coloring_month");
        PurchaseProbe probe = new PurchaseProbe();
        EventBus.getDefault().register(probe);
        // The request count before paying, so only requests made after it are searched.
        int from = Host.server().requests.size();
        pay.findViewById(R.id.pay).performClick();
        // Idling the main looper runs the purchase callbacks before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, probe.subscribed);
        // The purchase announces the subscription and adds 15 tips.
        assertEquals(tips + 15, PageManager.getInstance().getTipsCount());
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        // The report request carries opt add, the product id and purchase.d().
        String report = Steps.request(from, "/color/com/example/web/servlet/OrderServletLite");
        assertTrue(report, report.contains("\"opt\":\"add\"") && report.contains("lite_coloring_month")
                && report.contains(purchase.d()));
        // Agreeing on the success dialog closes the paywall.
        success.findViewById(R.id.btn_agree).performClick();
        assertTrue(pay.isFinishing());
        // the order server does not confirm it
        Host.until("unconfirmed", () -> !App.getInstance().isSubscribed());
    }

    @Test
    public void restore() throws Exception {
        PayActivity pay = pay();
        // The first restore finds nothing and shows the failure toast.
        pay.findViewById(R.id.restore).performClick();
        Host.idle(300);
        assertEquals(pay.getString(R.string.pay_restore_fail_tip), ShadowToast.getTextOfLatestToast());
        // A second restore straight after only shows the restore tip toast.
        pay.findViewById(R.id.restore).performClick();
        assertEquals(pay.getString(R.string.pay_restore_tip), ShadowToast.getTextOfLatestToast());

        // a minute later, with a purchase at the store: the order server is asked and says no
        Purchase purchase = BillingClient.recordPurchase("lite_coloring_year");
        // Moving key_sub_restore_duration 61 s back lets the next restore run again.
        App.getInstance().putLong("key_sub_restore_duration", System.currentTimeMillis() - 61_000);
        int from = Host.server().requests.size();
        pay.findViewById(R.id.restore).performClick();
        Host.idle(100);
        String check = Steps.request(from, "/color/web/servlet/OrderServlet ");
        // The check request carries opt check and purchase.d().
        assertTrue(check, check.contains("\"opt\":\"check\"") && check.contains(purchase.d()));
        // The order server denies the purchase, so the no-subscription toast appears, the app
        // stays unsubscribed and the paywall stays open.
        Host.until("no subscription found", () -> pay.getString(R.string.pay_restore_no_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(App.getInstance().isSubscribed());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void backgroundSync() throws Exception {
        // nothing at the store: Home asks the order server nothing
        int from = Host.server().requests.size();
        Robolectric.buildActivity(HomeActivity.class, new Intent(App.getAppContext(), HomeActivity.class)).setup();
        Host.idle(1000);
        // With nothing bought, Home sends no OrderServlet request.
        assertFalse(Steps.requested(from, "OrderServlet"));

        // a purchase at the store: the next start acknowledges it and has the order server check it
        Purchase purchase = BillingClient.recordPurchase("lite_coloring_year");
        Robolectric.buildActivity(HomeActivity.class, new Intent(App.getAppContext(), HomeActivity.class)).setup();
        Host.idle(300);
        // The next Home start sends a check request carrying purchase.d().
        String check = Steps.request(from, "/color/servlet/OrderServletLite");
        assertTrue(check, check.contains("\"opt\":\"check\"") && check.contains(purchase.d()));
        assertTrue(purchase.f());
        // A positive key_sync_sub_status_time marks the sync as done, and the app is still not
        // subscribed.
        Host.until("synced", () -> App.getInstance().getLong("key_sync_sub_status_time", 0) > 0);
        assertFalse(App.getInstance().isSubscribed());

        // within 48 hours the next start does not ask again
        from = Host.server().requests.size();
        Robolectric.buildActivity(HomeActivity.class, new Intent(App.getAppContext(), HomeActivity.class)).setup();
        Host.idle(1000);
        assertFalse(Steps.requested(from, "OrderServlet"));
    }

    @Test
    public void withoutStore() {
        // Removing the resolve info makes billing unavailable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), "com.android.vending");
        // no paywall prompt, however long ago the app was installed
        App.getInstance().putLong("key_show_pay_1_day", System.currentTimeMillis() - 8 * 24 * 3600_000L);
        App.getInstance().putLong("key_show_pay_7_day", System.currentTimeMillis() - 8 * 24 * 3600_000L);
        Steps.started();
        // Without billing, showPay opens nothing.
        PayActivity.showPay();
        assertEquals(Collections.emptyList(), Steps.started());
        // the paywall says subscriptions are not supported, and OK closes it
        PayActivity pay = pay();
        // Opened directly, the paywall shows a not-supported dialog, and its positive button
        // closes the paywall.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(pay.getString(R.string.sub_not_support_title), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void paywallPrompt() throws Exception {
        // Clears earlier starts so each check sees only the step after it.
        Steps.started();
        // on the day of install nothing opens
        PayActivity.showPay();
        assertEquals(Collections.emptyList(), Steps.started());

        // a day after install, Home opens the paywall, once
        App.getInstance().putLong("key_show_pay_1_day", System.currentTimeMillis() - 25 * 3600_000L);
        Robolectric.buildActivity(HomeActivity.class, new Intent(App.getAppContext(), HomeActivity.class)).setup();
        assertTrue(Steps.started().contains("PayActivity"));
        // Setting the same time again opens nothing, so the one-day prompt shows only once.
        App.getInstance().putLong("key_show_pay_1_day", System.currentTimeMillis() - 25 * 3600_000L);
        PayActivity.showPay();
        assertEquals(Collections.emptyList(), Steps.started());

        // then again each time more than seven days have passed
        App.getInstance().putLong("key_show_pay_7_day", System.currentTimeMillis() - 8 * 24 * 3600_000L);
        PayActivity.showPay();
        assertEquals(Collections.singletonList("PayActivity"), Steps.started());
        // A second call right after opens nothing, so each opening starts a new seven-day wait.
        PayActivity.showPay();
        assertEquals(Collections.emptyList(), Steps.started());
    }
}
