/*
 * Stand-in for the app's own logger, which sits in the Sharp package (it is not part of Sharp).
 * Logs through android.util.Log.
 */
package com.pixplicity.sharp;

import android.util.Log;

public class LogUtil {

    /**
     * Debug flag, false in release. Debug lines are only logged while it is true.
     */
    public static boolean debug = false;

    /**
     * Debug line, logged only while the debug flag is set.
     */
    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    /**
     * Info line, logged only while the debug flag is set.
     */
    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    /**
     * Error with its stack trace, always logged.
     */
    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
