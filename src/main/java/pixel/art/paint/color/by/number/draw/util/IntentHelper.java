/*
 * Static helpers that launch activities, email, store pages and links. Most build an Intent with
 * FLAG_ACTIVITY_NEW_TASK so a non-Activity context can launch it. Most swallow exceptions, so a
 * failed launch simply does nothing. openInPlayStore alone reports success, returning true only
 * after it starts the store app's activity.
 */
package pixel.art.paint.color.by.number.draw.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class IntentHelper {
    private static final String TAG = "a";

    public static void startActivity(Context context, Class<?> activity) {
        // FLAG_ACTIVITY_NEW_TASK lets the call work from a non-Activity context such as the
        // application.
        startActivityWithFlags(context, activity, Intent.FLAG_ACTIVITY_NEW_TASK, null);
    }


    /**
     * A flag of -1 leaves the intent's flags untouched, and a null extras bundle adds nothing.
     */
    public static void startActivityWithFlags(Context context, Class<?> activity, int flag, Bundle extras) {
        try {
            Intent intent = new Intent(context, activity);
            if (flag != -1) {
                intent.setFlags(flag);
            }
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivitySafely(context, intent);
        } catch (Exception e) {
        }
    }

    public static void startActivityWithExtras(Context context, Class<?> activity, Bundle extras) {
        startActivityWithFlags(context, activity, Intent.FLAG_ACTIVITY_NEW_TASK, extras);
    }

    /**
     * Any exception from startActivity, such as a missing matching activity, is dropped silently.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * The body is the report from buildDeviceInfo, which opens with blank lines ahead of its
     * separator.
     */
    public static void sendFeedback(Context context, String recipient) {
        sendEmail(context, recipient, "Tap Coloring Lite Feedback", buildDeviceInfo(context));
    }

    public static void sendEmail(Context context, String recipient, String subject, String body) {
        try {
            Intent feedbackIntent = new Intent("android.intent.action.SEND");
            feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Sets type "plain/text" and a single-recipient array. If starting the send fails, the
            // exception is logged through LogUtil.
            feedbackIntent.setType("plain/text");
            feedbackIntent.putExtra("android.intent.extra.EMAIL", new String[]{recipient});
            feedbackIntent.putExtra("android.intent.extra.SUBJECT", subject);
            feedbackIntent.putExtra("android.intent.extra.TEXT", body);
            context.startActivity(feedbackIntent);
        } catch (Exception ex) {
            com.pixplicity.sharp.LogUtil.e(TAG, ex);
        }
    }

    /**
     * The report lists manufacturer, model, OS release, ROM display string, screen size and
     * density, package name, and version name and code. Any exception returns "".
     */
    public static String buildDeviceInfo(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            return "\n\n-----------------------------\nManufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL + "\nOS Version: " + Build.VERSION.RELEASE + "\nROM: " + Build.DISPLAY + "\nSCREEN: " + screenWidth + "x" + screenHeight + " Density:" + dm.density + "  densityDpi:" + dm.densityDpi + "\nPackage Name: " + context.getPackageName() + "\nVersion Name: " + AppVersionUtils.getVersionName(context) + "(" + AppVersionUtils.getVersionCode(context) + ")\n\n-----------------------------\n\n";
        } catch (Exception e) {
            return "";
        }
    }

    @TargetApi(5)
    public static boolean openInPlayStore(Context context, String uri) {
        // Non-store URIs are refused before any intent is built, returning false.
        if (!isPlayStoreUrl(uri)) {
            return false;
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        // These flags keep the store page out of recents and history, and open it in a new task
        // without animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        boolean result = false;
        try {
            // Only the resolver entry from the com.android.vending package is launched.
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (info.activityInfo.packageName.equals("com.android.vending")) {
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    // Launches using the resolver entry's explicit class. result becomes true only
                    // if a match was found and startActivity did not throw.
                    context.startActivity(intent);
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isPlayStoreUrl(String uri) {
        if (uri == null) {
            return false;
        }
        Uri url = Uri.parse(uri);
        String scheme = url.getScheme();
        String authority = url.getHost();
        // Matches on host play.google.com or market.android.com, or on the market scheme alone. A
        // null host or scheme simply fails these equals checks.
        if ("play.google.com".equals(authority) || "market.android.com".equals(authority) || "market".equals(scheme)) {
            return true;
        }
        return false;
    }


    /**
     * Opens the URI with ACTION_VIEW; if no app handles it, the exception ends silently in the
     * catch.
     */
    public static void openUri(Context context, String uri) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception ex) {
        }
    }
}
