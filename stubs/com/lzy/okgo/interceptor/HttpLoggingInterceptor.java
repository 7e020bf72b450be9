/*
 * Stand-in for OkGo's interceptor.HttpLoggingInterceptor. The app's code sets the print level to
 * NONE, the only level here, so it passes every request on and prints nothing.
 */
package com.lzy.okgo.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE
    }

    /**
     * tag is ignored in this stub; OkGo's interceptor names its java.util.logging Logger after it.
     */
    public HttpLoggingInterceptor(String tag) {
    }

    public void setPrintLevel(Level level) {
    }

    /**
     * The java.util.logging level lines would be printed at; nothing is printed at NONE.
     */
    public void setColorLevel(java.util.logging.Level level) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
