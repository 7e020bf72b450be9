/*
 * Stand-in for OkGo's OkGo (com.lzy.okgo.OkGo), under the name the app's code uses. The one
 * singleton that holds the OkHttpClient, cache mode, cache time and retry count;
 * lib.http.okgo.OkGo sets them. Requests run on okhttp3.
 */
package d.c.a;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class a {

    private static final a INSTANCE = new a();

    private Application context;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private int retryCount = 3;
    /**
     * Calls whose callbacks have not been delivered yet, so cancelling by tag also stops a reply
     * that is already on its way to the main thread.
     */
    private final Set<Call> pendingCalls = new HashSet<>();

    /** getInstance */
    public static a i() {
        return INSTANCE;
    }

    /** post */
    public static <T> PostRequest<T> m(String url) {
        return new PostRequest<>(url);
    }

    /** get */
    public static <T> GetRequest<T> b(String url) {
        return new GetRequest<>(url);
    }

    /**
     * cancelTag: cancels every call tagged with tag that has not delivered its callbacks yet;
     * none of its callbacks run after this.
     */
    public void a(Object tag) {
        synchronized (pendingCalls) {
            for (Call call : new ArrayList<>(pendingCalls)) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    public void init(Application app) {
        context = app;
    }

    public Application getContext() {
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(CacheMode mode) {
        cacheMode = mode;
    }

    /**
     * How long a stored reply stays usable, in ms; -1 means it never expires.
     */
    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long time) {
        cacheTime = time;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public void addPendingCall(Call call) {
        synchronized (pendingCalls) {
            pendingCalls.add(call);
        }
    }

    public void removePendingCall(Call call) {
        synchronized (pendingCalls) {
            pendingCalls.remove(call);
        }
    }
}
