/*
 * Wraps PackageManager and ActivityManager lookups by package name. Every version and existence
 * query goes through getPackageInfo, which turns a package that is not installed into null, so
 * callers get "null", 0 or false instead of an exception. isTopActivity looks only at the most
 * recent running task, and startAPP launches the package's launcher activity in a new task.
 */
package com.syvara.vsdaemon.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageUtils {

    public static String getAPPVersion(Context context) {
        return getAPPVersion(context, context.getPackageName());
    }

    /**
     * @return the package's versionName, or "null" when it is not installed
     */
    public static String getAPPVersion(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // The result is the four-letter text "null", not a null reference, so it can go into a
        // broadcast extra as an ordinary string.
        return info == null ? "null" : info.versionName;
    }

    public static int getAPPVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static boolean packageExits(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * True when the top activity of the running task belongs to the package.
     */
    public static boolean isTopActivity(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first task is read. A null or empty list yields false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null && packageName.equals(top.getPackageName());
    }

    /**
     * Starts the package's launcher activity, if it has one.
     */
    public static void startAPP(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // The context may not be an Activity, and starting an activity from such a context
            // needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Flags 0 fetches only the basic package info. NameNotFoundException, which is thrown for
     * packages that are not installed, becomes null.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
