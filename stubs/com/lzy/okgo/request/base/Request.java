/*
 * Stand-in for OkGo's request.base.Request: a request being built (tag, cache key and mode,
 * params) and its execute(), which runs it on the OkHttpClient of OkGo and reports to the
 * callback in the order Callback describes.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {

    protected final String url;
    /** Each value replaces an earlier one of the same name. */
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected Object tag;
    protected String cacheKey;
    protected CacheMode cacheMode;
    protected long cacheTime;
    protected int retryCount;

    public Request(String url) {
        this.url = url;
        OkGo go = OkGo.getInstance();
        cacheMode = go.getCacheMode();
        cacheTime = go.getCacheTime();
        retryCount = go.getRetryCount();
    }

    /**
     * The okhttp3 request to send, tagged with tag.
     */
    protected abstract okhttp3.Request generateRequest();

    /**
     * The key the reply is stored under; the url when unset.
     */
    @SuppressWarnings("unchecked")
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    /**
     * The tag that OkGo.getInstance().cancelTag(tag) cancels by.
     */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    /**
     * isReplace (may be null) is OkGo's flag for keeping earlier values of the same name; the
     * app's code never asks for that, so a value always replaces the earlier one.
     */
    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, long value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    /**
     * Runs the request; see Callback for the order of the callbacks.
     */
    public void execute(final Callback<T> callback) {
        final String key = cacheKey != null ? cacheKey : url;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
                    CacheEntity<?> cached = CacheManager.getInstance().get(key);
                    if (cached != null && cached.getData() != null
                            && (cacheTime == -1 || cached.getLocalExpire() + cacheTime >= System.currentTimeMillis())) {
                        @SuppressWarnings("unchecked")
                        T data = (T) cached.getData();
                        callback.onCacheSuccess(Response.success(true, data, null));
                    }
                }
                send(callback, key, 0);
            }
        });
    }

    /**
     * Sends the request; an IOException sends it again up to retryCount times.
     */
    private void send(final Callback<T> callback, final String key, final int retry) {
        final OkGo go = OkGo.getInstance();
        Call call = go.getOkHttpClient().newCall(generateRequest());
        go.addPendingCall(call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && retry < retryCount) {
                    send(callback, key, retry + 1);
                    go.removePendingCall(call);
                    return;
                }
                deliver(call, callback, Response.<T>error(false, null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                Response<T> response;
                try {
                    if (!rawResponse.isSuccessful()) {
                        throw new IOException("HTTP " + rawResponse.code() + " " + rawResponse.message());
                    }
                    T body = callback.convertResponse(rawResponse);
                    if (cacheMode != CacheMode.NO_CACHE && body != null) {
                        CacheEntity<T> entity = new CacheEntity<>();
                        entity.setKey(key);
                        entity.setLocalExpire(System.currentTimeMillis());
                        entity.setData(body);
                        CacheManager.getInstance().replace(key, entity);
                    }
                    response = Response.success(false, body, rawResponse);
                } catch (Throwable t) {
                    response = Response.error(false, rawResponse, t);
                } finally {
                    rawResponse.close();
                }
                deliver(call, callback, response);
            }
        });
    }

    /**
     * Hands the outcome to the callback on the main thread, unless the call was cancelled.
     */
    private void deliver(final Call call, final Callback<T> callback, final Response<T> response) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OkGo.getInstance().removePendingCall(call);
                if (call.isCanceled()) {
                    return;
                }
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
