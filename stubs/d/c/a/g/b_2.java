/*
 * Stand-in for OkGo's utils.HttpUtils, under the name the app's code uses.
 */
package d.c.a.g;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;

import okhttp3.HttpUrl;

public class b_2 {

    /**
     * runOnUiThread: runs r now when called on the main thread, else posts it there.
     */
    public static void i(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * getNetFileName: the last path segment of url, or a made-up name when it has none.
     */
    public static String f(okhttp3.Response response, String url) {
        List<String> segments = HttpUrl.get(url).pathSegments();
        String name = segments.get(segments.size() - 1);
        return TextUtils.isEmpty(name) ? "unknownfile_" + System.currentTimeMillis() : name;
    }
}
