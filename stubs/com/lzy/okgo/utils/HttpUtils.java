/*
 * Stand-in for OkGo's utils.HttpUtils.
 */
package com.lzy.okgo.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;

import okhttp3.HttpUrl;

public class HttpUtils {

    /**
     * Runs r now when called on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable r) {
        // On the main thread r runs at once, before this method returns, so execute() called there
        // gives onStart (and onCacheSuccess) before it returns; OkGo's own runOnUiThread posts r
        // to its main-thread handler in every case.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * The last path segment of url, or a made-up name when it has none.
     */
    public static String getNetFileName(okhttp3.Response response, String url) {
        // The response argument is ignored, so no name comes from a Content-Disposition header;
        // OkGo tries that header first and uses the url only when it gives no name.
        List<String> segments = HttpUrl.get(url).pathSegments();
        String name = segments.get(segments.size() - 1);
        return TextUtils.isEmpty(name) ? "unknownfile_" + System.currentTimeMillis() : name;
    }
}
