/*
 * Keeps a consecutive-day counter in the app's stored values for users without a subscription, and
 * records a free VIP grant. Each call of checkFreeVipStatus raises COUNT_KEY by one for a new
 * consecutive day, restarts it at 1 after a gap, and stops raising it at 3. grantFreeVip sets the
 * free flags with a timestamp, then resets the counter so counting starts over. Dates are stored
 * as "yyyy-MM-dd" strings and compared with daysBetween.
 */
package pixel.art.paint.color.by.number.draw.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import pixel.art.paint.color.by.number.draw.App;

public class FreeVipManager {
    public static void grantFreeVip() {
        App.getInstance().putBoolean("key_sub_free", true);
        App.getInstance().putLong("key_sub_free_time", System.currentTimeMillis());
        App.getInstance().putBoolean("key_sub_free_already", true);
        // With the count back at 0, the next check takes the first-day branch again.
        resetCounter();
        AnalyticsHelper.trackClick(App.getAppContext(), "be_free_vip");
    }

    public static void checkFreeVipStatus() {
        Log.i("FreeVIP", "FreeVIP:finishCheck()");
        if (!App.getInstance().isSubscribed()) {
            // A count of 0 (first check, or after resetCounter) starts a streak at 1 with both
            // dates set to today.
            if (App.getInstance().getInt("COUNT_KEY", 0) == 0) {
                App.getInstance().putInt("COUNT_KEY", 1);
                String today = today();
                App.getInstance().putString("START_TIME_KEY", today);
                App.getInstance().putString("CURRENT_TIME_KEY", today);
                AnalyticsHelper.trackClick(App.getAppContext(), "be_free_vip_count_1");
            } else if (App.getInstance().getInt("COUNT_KEY", 0) >= 3) {
                String today = today();
                App.getInstance().putString("CURRENT_TIME_KEY", today);
            } else {
                String today = today();
                // A missing CURRENT_TIME_KEY defaults to today, which gives a difference of 0.
                String lastTime = App.getInstance().getString("CURRENT_TIME_KEY", today);
                // Last checked yesterday gives diff 1, so a count of 1 becomes 2. Last checked
                // three days ago gives diff 3, so the streak restarts at 1. The same day (0) or an
                // unparsable date (-1) changes nothing.
                int diff = daysBetween(today, lastTime);
                if (diff != 0) {
                    if (diff == 1) {
                        int count = App.getInstance().getInt("COUNT_KEY", 0) + 1;
                        App.getInstance().putInt("COUNT_KEY", count);
                        App.getInstance().putString("CURRENT_TIME_KEY", today);
                        try {
                            AnalyticsHelper.trackClick(App.getAppContext(), "be_free_vip_count_" + count);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    } else if (diff > 1) {
                        App.getInstance().putInt("COUNT_KEY", 1);
                        App.getInstance().putString("START_TIME_KEY", today);
                        App.getInstance().putString("CURRENT_TIME_KEY", today);
                    }
                }
            }
        }
    }

    /**
     * Returns day1 minus day2 in whole days, with the millisecond difference divided by 86400000
     * and truncated. Today against yesterday gives 1, and yesterday against today gives -1. A date
     * that fails to parse also gives -1.
     */
    public static int daysBetween(String day1, String day2) {
        int diff = -1;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = simpleDateFormat.parse(day1);
            Date date2 = simpleDateFormat.parse(day2);
            diff = (int) ((date1.getTime() - date2.getTime()) / 86400000);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return diff;
    }

    /**
     * Returns today's date as "yyyy-MM-dd", or "" if formatting throws.
     */
    public static String today() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        } catch (Throwable th) {
            th.printStackTrace();
            return "";
        }
    }

    /**
     * Tells whether grantFreeVip has ever run; gives false if the read throws.
     */
    public static boolean isFreeVipGranted() {
        boolean result = false;
        try {
            result = App.getInstance().getBoolean("key_sub_free_already", false);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return result;
    }

    /**
     * Clears the streak by setting the count to 0 and both dates to empty strings.
     */
    public static void resetCounter() {
        App.getInstance().putInt("COUNT_KEY", 0);
        App.getInstance().putString("START_TIME_KEY", "");
        App.getInstance().putString("CURRENT_TIME_KEY", "");
    }
}
