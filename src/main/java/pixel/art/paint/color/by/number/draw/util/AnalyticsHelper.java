/*
 * Sends Firebase Analytics events and logs each one through LogUtil first. trackClick wraps
 * sendEvent with a one-entry bundle of type=click. trackScreen logs a "screen_view" event with
 * screen_name and screen_class parameters.
 */
package pixel.art.paint.color.by.number.draw.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    public static final String TAG = "e";

    public static void trackClick(Context context, String evt) {
        sendEvent(context, evt, createBundle("type", "click"));
    }

    public static void sendEvent(Context context, String evt, Bundle bundle) {
        com.pixplicity.sharp.LogUtil.i(TAG, "sendEvent " + evt);
        FirebaseAnalytics.getInstance(context).logEvent(evt, bundle);
    }

    /**
     * Builds a Bundle with a single string entry, such as ("type", "click") for trackClick.
     */
    public static Bundle createBundle(String key, String param) {
        Bundle bundle = new Bundle();
        bundle.putString(key, param);
        return bundle;
    }

    public static void trackScreen(Context context, String screenName, String screenClass) {
        com.pixplicity.sharp.LogUtil.i(TAG, "trackScreenEvent screenName==" + screenName + " className==" + screenClass);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        bundle.putString("screen_class", screenClass);
        FirebaseAnalytics.getInstance(context).logEvent("screen_view", bundle);
    }
}
