/*
 * Keeps time-based throttling for ads. Each check reads a millisecond timestamp stored under a
 * caller-chosen key through App's getLong, compares it with the current clock, and reports whether
 * more than a given number of minutes or seconds has passed. Only isMinutesElapsed and recordTime
 * write the timestamp; the other checks only read it, so callers pair isSecondsElapsed with a
 * later recordTime once an ad really shows. A separate boolean under AD_SHOW_STATUS records
 * whether a full-screen ad is on screen. Every method catches any Throwable, so a failure reads as
 * false or leaves storage unchanged.
 */
package pixel.art.paint.color.by.number.draw.ad;

import com.pixplicity.sharp.LogUtil;

import pixel.art.paint.color.by.number.draw.App;

public class AdTimeChecker {
    public static final String TAG = "c";

    public static boolean isAdShown() {
        // Defaults to false both when nothing is stored and when App access throws.
        boolean ret = false;
        try {
            ret = App.getInstance().getBoolean("AD_SHOW_STATUS", false);
        } catch (Throwable ignored) {

        }
        return ret;
    }

    // Returns true and stores the current time if more than the given minutes passed since the stored time.
    public static boolean isMinutesElapsed(int minutes, String prefName) {
        try {
            long currentTime = System.currentTimeMillis();
            // A missing key reads as 0, so diff becomes the whole time since the epoch and the
            // first check passes unless the interval is longer than that.
            long lastSavedTime = App.getInstance().getLong(prefName, 0);

            long diff = currentTime - lastSavedTime;
            LogUtil.i(TAG, "DATA-time minute::" + " " + currentTime + " - " + lastSavedTime + " = " + diff);

            // The test is strictly greater: with minutes = 1 and a stored time exactly 60000 ms
            // ago, diff equals the limit and the result is false. The 60000L literal makes the
            // multiplication long, so large minute counts do not overflow int.
            if (diff > minutes * 60000L) {
                LogUtil.i(TAG, "DATA-time minute : api ads: time is up");
                // Saving only on success makes the next window start from this moment.
                App.getInstance().putLong(prefName, currentTime);
                return true;
            } else {
                LogUtil.i(TAG, "DATA-time minute:api ads: time isn't up");
            }
        } catch (Throwable ignored) {

        }
        return false;
    }

    /**
     * Same test as isMinutesElapsed but leaves the stored time alone, so repeated calls keep
     * returning true until something else records a new time.
     */
    public static boolean isMinutesElapsedNoSave(int minutes, String prefName) {
        try {
            long currentTime = System.currentTimeMillis();
            long lastSavedTime = App.getInstance().getLong(prefName, 0);

            long diff = currentTime - lastSavedTime;
            LogUtil.i(TAG, "DATA-time minute::" + " " + currentTime + " - " + lastSavedTime + " = " + diff);

            if (diff > minutes * 60000L) {
                LogUtil.i(TAG, "DATA-time minute : api ads: time is up");
                return true;
            } else {
                LogUtil.i(TAG, "DATA-time minute:api ads: time isn't up");
            }
        } catch (Throwable ignored) {

        }
        return false;
    }

    public static boolean isSecondsElapsed(int seconds, String prefName) {
        try {
            long currentTime = System.currentTimeMillis();
            long lastSavedTime = App.getInstance().getLong(prefName, 0);

            long diff = currentTime - lastSavedTime;
            LogUtil.i(TAG, "DATA-time second::" + " " + currentTime + " - " + lastSavedTime + " = " + diff);

            // For example, seconds = 10 needs more than 10000 ms since the stored time. Nothing is
            // saved here, so the window restarts only when recordTime runs.
            if (diff > seconds * 1000L) {
                LogUtil.i(TAG, "DATA-time second : api ads: time is up");
                return true;
            } else {
                LogUtil.i(TAG, "DATA-time second:api ads: time isn't up");
            }
        } catch (Throwable ignored) {

        }
        return false;
    }

    /**
     * Written by the interstitial callbacks on show, dismiss and show failure, and read back by
     * isAdShown.
     */
    public static void setAdShown(boolean shown) {
        try {
            App.getInstance().putBoolean("AD_SHOW_STATUS", shown);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Stamps the current time under the key. FullAdManager and the rewarded interstitial's dismiss
     * callback call this after an ad shows, so the FULL_AD_INTERVAL checks measure from that
     * point.
     */
    public static void recordTime(String prefName_) {
        try {
            long currentTime = System.currentTimeMillis();
            App.getInstance().putLong(prefName_, currentTime);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }
}
