/*
 * Finds the activities the app has started and searches the requests the test server has logged,
 * for the payment and ad tests. started() drains Robolectric's queue of started intents, so each
 * call sees only what came after the one before it. request() polls the server's request list in
 * real time until a match appears, while requested() checks it once.
 */
package pixel.art.paint.color.by.number.draw.pay;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.Host;

/**
 * What the payment and ad job tests share: the activities the app started since the last call,
 * and waiting for a request to reach the stand-in server.
 */
class Steps {

    /** Simple class names of the activities started since the last call, oldest first. */
    static List<String> started() {
        List<String> names = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // The queue hands out the most recent intent first, so inserting at 0 puts the list
            // oldest first. The regex strips everything up to the last dot, so
            // ".activity.PayActivity" becomes "PayActivity".
            names.add(0, next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        return names;
    }

    /** Waits (real time, main looper untouched) for the first request after index from that has path in it. */
    static String request(int from, String path) throws Exception {
        List<String> requests = Host.server().requests;
        // 400 polls of 25 ms give about ten seconds of real time before the check fails.
        for (int i = 0; i < 400; i++) {
            // Each pass rescans from "from", so a request added during the sleep is found on the
            // next pass.
            for (int r = from; r < requests.size(); r++) {
                if (requests.get(r).contains(path)) {
                    return requests.get(r);
                }
            }
            Thread.sleep(25);
        }
        // This assertion always fails with this message, so the return below is never reached.
        assertNotNull("no request to " + path, null);
        return null;
    }

    /** Whether any request after index from has path in it. */
    static boolean requested(int from, String path) throws Exception {
        // Unlike request(), this checks once and does not wait, so it fits asserting that a
        // request was not sent.
        List<String> requests = Host.server().requests;
        for (int r = from; r < requests.size(); r++) {
            if (requests.get(r).contains(path)) {
                return true;
            }
        }
        return false;
    }
}
