/*
 * Stand-in for OkGo's OkGo: the one singleton that holds the OkHttpClient, cache mode, cache time
 * and retry count. Requests run on okhttp3.
 */
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    /**
     * A plain client with OkHttp's 10 s timeouts; OkGo's default client uses 60 s.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private int retryCount = 3;
    /**
     * Calls whose callbacks have not been delivered yet, so cancelling by tag also stops a reply
     * that is already on its way to the main thread.
     */
    private final Set<Call> pendingCalls = new HashSet<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /**
     * Cancels every call tagged with tag that has not delivered its callbacks yet;
     * none of its callbacks run after this.
     */
    public void cancelTag(Object tag) {
        synchronized (pendingCalls) {
            for (Call call : new ArrayList<>(pendingCalls)) {
                // A null tag throws NullPointerException here, where OkGo returns without
                // cancelling anything.
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public Application getContext() {
        // Returns null before init, where OkGo throws and asks for init first.
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    /**
     * The cache mode of requests that don't set their own.
     */
    public OkGo setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    /**
     * How long a stored reply stays usable, in ms; -1 means it never expires.
     */
    public long getCacheTime() {
        return cacheTime;
    }

    public OkGo setCacheTime(long time) {
        // Stores any value, where OkGo turns anything below -1 into -1, never expiring.
        cacheTime = time;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * How many times a request that failed with an IOException is sent again.
     */
    public OkGo setRetryCount(int count) {
        retryCount = count;
        return this;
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
