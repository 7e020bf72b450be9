/*
 * Stand-in for OkGo's model.Progress: the state of a download, with the fields the app's code
 * sets.
 */
package com.lzy.okgo.model;

import android.os.SystemClock;

public class Progress {

    /** How often changeProgress calls its action at most, in ms. */
    private static final long REFRESH_TIME = 300;

    public String tag;
    public String url;
    public String fileName;
    public String filePath;
    /** 2 while loading. */
    public int status;
    /** Bytes in all; -1 when unknown. */
    public long totalSize;
    public long currentSize;
    /** currentSize / totalSize. */
    public float fraction;
    /** Bytes per second since the previous report. */
    public long speed;

    private long lastRefreshTime;
    private long bytesSinceRefresh;

    public Progress() {
        lastRefreshTime = SystemClock.elapsedRealtime();
    }

    public interface Action {
        void call(Progress progress);
    }

    /**
     * Adds writeSize written bytes, and calls action (fraction and speed updated) at most every
     * 300 ms and when the last byte is in.
     */
    public static Progress changeProgress(Progress progress, long writeSize, Action action) {
        progress.currentSize += writeSize;
        progress.bytesSinceRefresh += writeSize;
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - progress.lastRefreshTime;
        if (elapsed >= REFRESH_TIME || progress.currentSize == progress.totalSize) {
            progress.fraction = progress.currentSize * 1.0f / progress.totalSize;
            progress.speed = progress.bytesSinceRefresh * 1000 / Math.max(elapsed, 1);
            progress.lastRefreshTime = now;
            progress.bytesSinceRefresh = 0;
            action.call(progress);
        }
        return progress;
    }
}
