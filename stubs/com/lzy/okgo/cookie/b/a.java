/*
 * Stand-in for OkGo's cookie.store.CookieStore. The app's code never names it; a is the name its
 * package (cookie.b, as the app's code writes it) suggests.
 */
package com.lzy.okgo.cookie.b;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface a {

    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /**
     * The stored cookies to send with a request to url.
     */
    List<Cookie> loadCookie(HttpUrl url);
}
