/*
 * Every public getter looks up the running app's own package, except getPackageVersionCode, which
 * takes any package name. All of them go through getPackageInfo, which turns a missing package
 * into null and so into the "" or 0 fallbacks.
 */
package pixel.art.paint.color.by.number.draw.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version name and code of an installed package, read from PackageManager. A package that is not
 * found gives "" or 0.
 */
public class AppVersionUtils {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        return getPackageVersionCode(context, context.getPackageName());
    }

    /**
     * The same value as getVersionCode, widened to long.
     */
    public static long getAppVersionCode(Context context) {
        return getVersionCode(context);
    }

    public static int getPackageVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null ? info.versionCode : 0;
    }

    /**
     * The version as it goes into analytics names: the version name.
     */
    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra data, which is enough for the version fields.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
