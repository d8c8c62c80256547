/*
 * Static helpers that read facts about the running app and its device: package info, the Android
 * ID, a user-agent string, dp-to-pixel conversion and checks on running tasks. buildUserAgent
 * relies on getPackageInfo, so when the package cannot be found, the version in the text reads
 * "null".
 */
package com.evrira.doyao.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Facts about the running application and its device.
 */
public class AppContext {

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An empty PackageInfo spares callers a null check; its fields hold defaults, such as
            // a null versionName.
            return new PackageInfo();
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns an empty string instead of null when the setting is missing.
        return id != null ? id : "";
    }

    /**
     * e.g. "com.baidu.classroom/1.0.1 (Android 15; Google Pixel)"
     */
    public static String buildUserAgent(Context context) {
        PackageInfo info = getPackageInfo(context);
        return context.getPackageName() + "/" + info.versionName
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.BRAND + " " + Build.MODEL + ")";
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 is 4.5, and adding 0.5 gives 5.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * The tasks of this application, newest first.
     */
    @SuppressWarnings("deprecation")
    public static List<ActivityManager.RunningTaskInfo> myTasks(Application app) {
        List<ActivityManager.RunningTaskInfo> result = new ArrayList<>();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many tasks as the system will report; a missing service
        // yields an empty result.
        List<ActivityManager.RunningTaskInfo> tasks = am != null ? am.getRunningTasks(Integer.MAX_VALUE) : null;
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                ComponentName base = task.baseActivity;
                // Only tasks whose base activity comes from this package are kept, in the order
                // the system returned them.
                if (base != null && app.getPackageName().equals(base.getPackageName())) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    /**
     * Whether the top activity of the device's front task belongs to this application.
     */
    @SuppressWarnings("deprecation")
    public static boolean isTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am != null ? am.getRunningTasks(1) : null;
        // Any missing piece along the way counts as not on top.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        return context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
    }
}
