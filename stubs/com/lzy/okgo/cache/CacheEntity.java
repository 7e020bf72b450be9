/*
 * Stand-in for OkGo's cache.CacheEntity: one stored reply, kept by CacheManager with Java
 * serialization.
 */
package com.lzy.okgo.cache;

import java.io.Serializable;

public class CacheEntity<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private long localExpire;
    private T data;

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * When the entry was stored, in ms since the epoch.
     */
    public long getLocalExpire() {
        return localExpire;
    }

    public void setLocalExpire(long localExpire) {
        this.localExpire = localExpire;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
