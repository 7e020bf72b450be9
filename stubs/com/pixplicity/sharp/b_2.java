/*
 * Stand-in for the app's own logger, which the obfuscator moved into the Sharp package under the
 * name b_2 (it is not part of Sharp). Logs through android.util.Log.
 */
package com.pixplicity.sharp;

import android.util.Log;

public class b_2 {

    /**
     * Debug flag, false in release. Debug lines are only logged while it is true.
     */
    public static boolean a = false;

    /**
     * Debug line, logged only while the debug flag is set.
     */
    public static void a(String tag, String msg) {
        if (a) {
            Log.d(tag, msg);
        }
    }

    /**
     * Info line, logged only while the debug flag is set.
     */
    public static void b(String tag, String msg) {
        if (a) {
            Log.i(tag, msg);
        }
    }

    /**
     * Error with its stack trace, always logged.
     */
    public static void c(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
