/*
 * Stand-in for OkGo's convert.Converter: turns the network reply
 * into the body the callbacks get.
 */
package com.lzy.okgo.convert;

public interface Converter<T> {

    /**
     * Runs on a background thread.
     */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
