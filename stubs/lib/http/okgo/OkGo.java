/*
 * Stand-in for OkGo's OkGo (com.lzy.okgo.OkGo), under the second name the app's code uses (App sets
 * it up through this one). Every setter writes into the same singleton as d.c.a.a, so requests made
 * through d.c.a.a see this configuration.
 */
package lib.http.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;

import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        d.c.a.a.i().init(app);
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        d.c.a.a.i().setOkHttpClient(client);
        return this;
    }

    /**
     * The cache mode of requests that don't set their own.
     */
    public OkGo setCacheMode(CacheMode mode) {
        d.c.a.a.i().setCacheMode(mode);
        return this;
    }

    /**
     * In ms; -1 means stored replies never expire.
     */
    public OkGo setCacheTime(long time) {
        d.c.a.a.i().setCacheTime(time);
        return this;
    }

    /**
     * How many times a request that failed with an IOException is sent again.
     */
    public OkGo setRetryCount(int count) {
        d.c.a.a.i().setRetryCount(count);
        return this;
    }
}
