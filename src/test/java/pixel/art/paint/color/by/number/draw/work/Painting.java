/*
 * Shared steps for the work tests: finishing a painting and waiting for its result popup, reading
 * which activities were started, opening Home on its My Work tab, and waiting for a page's list to
 * load. started() drains Robolectric's queue of started intents, so each call forgets everything
 * before it. awaitStarted() polls started() until a matching intent turns up.
 */
package pixel.art.paint.color.by.number.draw.work;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.Host;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;

/** Steps the tests of finished and unfinished work share. */
final class Painting {

    /** Paints the picture to the end and returns the result popup that follows. */
    static PopupWindow finish(ColorPaintActivity a) {
        Host.fill(a, Integer.MAX_VALUE);
        Application app = (Application) App.getAppContext();
        Host.until("result popup", () -> shadowOf(app).getLatestPopupWindow() != null);
        Host.waitDb();
        return shadowOf(app).getLatestPopupWindow();
    }

    /** The last activity of the given class started so far, or null; forgets the others. */
    static Intent started(Class<?> activity) {
        Intent found = null;
        // Every queued intent is removed, whether it matches or not, so the queue is empty
        // afterwards.
        for (Intent i; (i = shadowOf((Application) App.getAppContext()).getNextStartedActivity()) != null; ) {
            // An intent with no component, such as an implicit chooser, is skipped but still
            // drained.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                found = i;
            }
        }
        return found;
    }

    /** Waits for an activity of the given class to be started and returns its intent. */
    static Intent awaitStarted(Class<?> activity) {
        // A one-element array, because the lambda can only write through an effectively final
        // holder. It keeps the intent that ended the wait.
        Intent[] found = {null};
        // Each poll drains the whole queue, so intents for other classes started during the wait
        // are lost.
        Host.until(activity.getSimpleName() + " started", () -> (found[0] = started(activity)) != null);
        return found[0];
    }

    /** Starts Home as the launcher path does and shows its My Work tab. */
    static ActivityController<HomeActivity> myWork() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TabLayout tabs = home.get().findViewById(R.id.tab);
        // Tab 1 is selected only once all four tabs exist. Before that, getTabAt(1) could return
        // null.
        Host.until("home tabs", () -> tabs.getTabCount() == 4);
        tabs.getTabAt(1).select();
        return home;
    }

    /** The list of a My Work page once it has loaded (its spinner gone). */
    static RecyclerView list(FragmentActivity a, Class<? extends Fragment> page, int list, int spinner) {
        // Both checks are repeated on each poll, because the fragment can be absent at first and
        // its view is null until it has been created.
        Host.until("list page", () -> Host.fragment(a, page) != null && Host.fragment(a, page).getView() != null);
        View root = Host.fragment(a, page).getView();
        // The root is captured once, and the spinner is looked up in it on every poll until the
        // spinner is GONE.
        Host.until("list loaded", () -> root.findViewById(spinner).getVisibility() == View.GONE);
        Host.idle(100);
        return root.findViewById(list);
    }
}
