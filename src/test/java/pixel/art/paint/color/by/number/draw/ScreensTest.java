/*
 * Exercises three screens under Robolectric with native graphics: AboutActivity's version, link
 * rows and subscription badge, QuestionActivity's ten-page questionnaire and its posted answers,
 * and the review dialog ColorPaintActivity offers after a picture is finished. Started activities
 * are read from the application's queue through next(), dialogs through ShadowDialog and toasts
 * through ShadowToast. The badge check drives BillingManager and watches
 * App.getInstance().isSubscribed(), while the questionnaire check searches the requests AppServer
 * records. Host.fresh() and Host.server() run before every test.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.activity.AboutActivity;
import pixel.art.paint.color.by.number.draw.activity.QuestionActivity;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.refresh.BillingManager;
import pixel.art.paint.color.by.number.draw.view.ColorPaintView;
import server.AppServer;

/**
 * About, the questionnaire and the rating dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * The Robolectric application, whose queue of started activities next() reads.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Host.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Removes and returns the oldest started intent, or null; each click below is checked at once
     * so the intents come off in order.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aboutShowsVersionVipBadgeRowsAndCloses() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tapcolorpro_about_version)).getText().toString());
        View vip = about.findViewById(R.id.iv_vip);
        // Without a subscription the badge is INVISIBLE, which keeps its space in the layout.
        assertEquals(View.INVISIBLE, vip.getVisibility());

        // Each row's intent is taken with next() before the following row is clicked, so every
        // check sees its own row's intent.
        about.findViewById(R.id.tapcolorpro_about_item_1).performClick();
        Intent site = next();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://appsite.example/", site.getDataString());
        about.findViewById(R.id.tapcolorpro_about_item_2).performClick();
        assertEquals("http://appsite.example/privacypolicy.html", next().getDataString());
        about.findViewById(R.id.tapcolorpro_about_item_3).performClick();
        Intent mail = next();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent carries the address as a one-element array in EXTRA_EMAIL and must have
        // some subject.
        assertArrayEquals(new String[]{"support@appsite.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The user buys a month through the app's billing: the badge shows at once; the order
        // server (which never confirms) then answers "not subscribed" and the badge goes again.
        Purchase bought = BillingClient.recordPurchase("lite_coloring_month");
        try {
            List<ProductDetails> details = new ArrayList<>();
            // The details arrive through the callback; idling the main looper lets it run before
            // details.get(0) is read, which would throw on an empty list.
            BillingManager.getInstance().querySkuDetails("subs", (result, list) -> details.addAll(list), "lite_coloring_month");
            shadowOf(Looper.getMainLooper()).idle();
            BillingManager.getInstance().launchBillingFlow2(about, details.get(0));
            // runOneTask runs only the first queued main-thread task, so the subscribed state and
            // badge are checked before later work runs.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(App.getInstance().isSubscribed());
            assertEquals(View.VISIBLE, vip.getVisibility());
            // The order check later clears the subscription, and the badge follows it back to
            // INVISIBLE.
            Host.until("unconfirmed", () -> !App.getInstance().isSubscribed());
            assertEquals(View.INVISIBLE, vip.getVisibility());
        } finally {
            // Consuming in finally keeps the recorded purchase from outliving this test even when
            // an assertion above fails.
            BillingManager.getInstance().consumePurchase(bought.d(), (result, token) -> { });
        }

        about.findViewById(R.id.title_back).performClick();
        // The back arrow finishes About.
        assertTrue(about.isFinishing());
    }

    @Test
    public void questionnaireTakesTenPagesAndPostsTheAnswers() throws Exception {
        // Its request log is searched at the end for the posted answers.
        AppServer server = Host.server();
        // Tips before the questionnaire; finishing it must add exactly two.
        int tips = PageManager.getInstance().getTipsCount();
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class, new Intent(app, QuestionActivity.class)).setup().get();
        View ok = question.findViewById(R.id.ok);
        int[] pages = {R.id.reg_question_1, R.id.reg_question_2, R.id.reg_question_3, R.id.reg_question_4, R.id.reg_question_5,
                R.id.reg_question_6, R.id.reg_question_7, R.id.reg_question_8, R.id.reg_question_9, R.id.reg_question_10};
        // the options chosen on each page (radio buttons or check boxes, 0-based)
        int[][] choices = {{}, {0}, {1}, {2}, {3}, {4}, {0, 2}, {1}, {1}, {}};
        for (int p = 0; p < 10; p++) {
            for (int other = 0; other < 10; other++) {
                // Exactly one page is VISIBLE at a time: page p and no other.
                assertEquals("page " + p + " shows " + other, other == p, question.findViewById(pages[other]).getVisibility() == View.VISIBLE);
            }
            // Pages 1 and 6 are first tried unanswered; the toast log is reset so the latest toast
            // is that refusal, and the page stays.
            if (p == 1 || p == 6) {
                // an unanswered page is refused
                ShadowToast.reset();
                ok.performClick();
                assertEquals(question.getString(R.string.input_info), ShadowToast.getTextOfLatestToast());
                assertEquals(View.VISIBLE, question.findViewById(pages[p]).getVisibility());
            }
            // Options sit in the page's last child group, and clicking its child c picks option c;
            // page 6 takes two boxes, pages 0 and 9 none.
            for (int c : choices[p]) {
                ViewGroup page = question.findViewById(pages[p]);
                ((ViewGroup) page.getChildAt(page.getChildCount() - 1)).getChildAt(c).performClick();
            }
            // The last page is answered by its seek bar, set to 70.
            if (p == 9) {
                ((SeekBar) question.findViewById(R.id.question_question_seek)).setProgress(70);
            }
            // ok moves to the next page, and after page 9 it submits, shows account_success_info
            // and finishes the activity.
            ok.performClick();
        }
        assertEquals(question.getString(R.string.account_success_info), ShadowToast.getTextOfLatestToast());
        assertTrue(question.isFinishing());
        assertEquals(tips + 2, PageManager.getInstance().getTipsCount());
        assertFalse(App.getInstance().shouldShowQuestion());
        // The post may land after the activity finishes, so the log is polled for it.
        Host.until("answers posted", () -> server.requests.toString().contains("QuestionServlet"));
        String posted = null;
        for (String r : server.requests) {
            // A logged line is method, path, a space, then the body; the path starts at index 5
            // after "POST ", so indexOf(' ', 5) finds the space before the body. The last matching
            // request wins.
            if (r.startsWith("POST /color/com/example/web/servlet/QuestionServlet ")) {
                posted = URLDecoder.decode(r.substring(r.indexOf(' ', 5) + 1), "UTF-8");
            }
        }
        // Answers joined by '#': pages 1 to 5 post option index plus one (1 to 5), page 6's boxes
        // 0 and 2 post "1, 3", pages 7 and 8 post 2, and the seek bar posts 70; page 0 adds
        // nothing.
        assertEquals("answer=1#2#3#4#5#1, 3#2#2#70", posted);
    }

    /** The review dialog from a picture's finish, if there is one showing. */
    private static Dialog reviewDialog() {
        // Only a showing dialog that has the time000 button counts, so any other latest dialog
        // yields null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.time000) != null ? d : null;
    }

    @Test
    public void ratingDialogAfterAFinish() throws Exception {
        // no ad fills, so the finish shows no ad and may ask for a rating
        standin.AdLoads.fail = true;
        ColorPaintActivity paint = Host.open("svglocal/local_001.svg", "local_001", true).get();
        ColorPaintView view = paint.findViewById(R.id.color_paint);
        // Integer.MAX_VALUE as the limit leaves progress at 100, as the next line checks.
        Host.fill(paint, Integer.MAX_VALUE);
        assertEquals(100, view.getProgress());
        Host.until("review dialog", () -> reviewDialog() != null);

        // 'later' dismisses it; it doesn't ask again within the day
        Dialog review = reviewDialog();
        assertNotNull("no review dialog after the finish", review);
        // show_text is the 'later' button and dismisses the dialog.
        review.findViewById(R.id.show_text).performClick();
        assertFalse(review.isShowing());
        paint.showReviewDialog();
        // No new dialog appears: the latest is still the one just dismissed.
        assertSame(review, ShadowDialog.getLatestDialog());

        // a day later it asks again; 'rate' opens the store page and it never asks again
        App.getInstance().putLong("key_show_review_dialog_time", System.currentTimeMillis() - 1441 * 60000L);
        paint.showReviewDialog();
        review = reviewDialog();
        assertNotNull(review);
        // Earlier starts are cleared so next() returns the store intent.
        shadowOf(app).clearNextStartedActivities();
        review.findViewById(R.id.time000).performClick();
        assertFalse(review.isShowing());
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link ends with the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        // Even with the time reset to 0, a rating once given keeps the dialog from showing.
        App.getInstance().putLong("key_show_review_dialog_time", 0);
        paint.showReviewDialog();
        assertNull(reviewDialog());
    }
}
