/*
 * Stand-in for OkGo's model.Response: what the callbacks get. Either a body (success) or an
 * exception (error).
 */
package com.lzy.okgo.model;

public class Response<T> {

    private T body;
    private Throwable exception;
    private boolean fromCache;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(boolean fromCache, T body, okhttp3.Response rawResponse) {
        Response<T> response = new Response<>();
        response.fromCache = fromCache;
        response.body = body;
        response.rawResponse = rawResponse;
        return response;
    }

    public static <T> Response<T> error(boolean fromCache, okhttp3.Response rawResponse, Throwable exception) {
        Response<T> response = new Response<>();
        response.fromCache = fromCache;
        response.rawResponse = rawResponse;
        response.exception = exception;
        return response;
    }

    public T body() {
        return body;
    }

    /** The HTTP status, or -1 without a network reply. */
    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    /** Null on success. */
    public Throwable getException() {
        return exception;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    /** The HTTP status message, or null without a network reply. */
    public String message() {
        return rawResponse == null ? null : rawResponse.message();
    }
}
