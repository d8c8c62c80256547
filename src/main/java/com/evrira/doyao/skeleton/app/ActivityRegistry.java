/*
 * Keeps one process-wide list of live activities and a flag for whether the UI is in the
 * foreground. On API 14 and above, initialize registers lifecycle callbacks that add each activity
 * when it is created, remove it when destroyed, and set the flag on resume and pause. shutdown
 * finishes every tracked activity. All state is static, so every instance shares it.
 */
package com.evrira.doyao.skeleton.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evrira.doyao.common.util.AppContext;
import com.evrira.doyao.skeleton.AppLifecycleCallback;
import com.evrira.doyao.skeleton.Skeleton;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegistry implements AppLifecycleCallback{
    /**
     * Kept in insertion order; registerActivity keeps duplicates out.
     */
    private static final List<Activity> activityList = new ArrayList<Activity>();

    /**
     * True from a resume until the next pause. When A opens B, A pauses before B resumes, so the
     * flag ends true.
     */
    private static boolean uiVisible;

    @Override
    public void initialize(Application app, boolean inMainProcess) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            app.registerActivityLifecycleCallbacks(new ActivityCallbacks());
        }
    }

    @Override
    public void shutdown(Application app, boolean inMainProcess) {
        clearActivity();
    }
    public static void registerActivity(Activity activity) {
        // The check keeps the list free of duplicates when an activity is registered both by hand
        // and by onActivityCreated.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public static void unregisterActivity(Activity activity) {
        // Removing an activity that is not in the list changes nothing.
        activityList.remove(activity);
    }

    private static void clearActivity() {
        // Activities are only finished here. They leave the list later, when onActivityDestroyed
        // unregisters them.
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i) != null) {
                activityList.get(i).finish();
            }
        }
    }

    @NonNull
    public static <T> List<T> getActivities(Class<T> cls) {
        ArrayList<T> result = new ArrayList<>();
        for (Activity activity : activityList) {
            if (activity != null && cls.isInstance(activity)) {
                result.add(cls.cast(activity));
            }
        }
        return result;
    }

    public static boolean isUiVisible() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ActivityRegistry.uiVisible;
        } else {
            // Below API 14 no callbacks were registered, so the flag would never change; the check
            // asks AppContext instead.
            return AppContext.isTopActivity(Skeleton.app());
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ActivityRegistry.registerActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            uiVisible = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            uiVisible = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityRegistry.unregisterActivity(activity);
        }
    }
}
