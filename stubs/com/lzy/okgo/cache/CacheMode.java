/*
 * Stand-in for OkGo's cache.CacheMode, with the two modes the app's code uses.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Never read nor write the cache. */
    NO_CACHE,
    /** Serve the stored reply first (onCacheSuccess), then the network reply (onSuccess). */
    FIRST_CACHE_THEN_REQUEST
}
