/*
 * Moves users between screens for the skeleton navigation interface and remembers the account id
 * pushed through account-change callbacks. A notification tap enters openUiFromNotification, which
 * picks a starting context, either the last registered activity or the Application. getOpenIntent
 * then chooses between the target intent and the welcome page. The choice depends on whether a
 * home activity exists and whether canNavTo allows the target. canNavTo compares against the
 * account stored by onAccountChanged, so a login-gated target opens only after the matching
 * account has been reported.
 */
package com.baidu.classroom;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.classroom.activitys.HomeActivity;
import com.baidu.classroom.activitys.WelcomeActivity;
import com.evrira.doyao.common.util.AppContext;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.AccountObserver;
import com.evrira.doyao.skeleton.app.ActivityRegistry;

import java.util.List;

import timber.log.Timber;

public class AppNavigator implements com.evrira.doyao.skeleton.app.AppNavigator, AccountObserver {
    private final Application app;

    /**
     * Holds the last account id reported through onAccountChanged. It is null until the first
     * report, or after a report with a null id; in that state every login-gated target is refused.
     */
    private String currentAccount;
    /**
     * Used to recognise a running task whose base activity is HomeActivity.
     */
    private final ComponentName homeComponent;

    public AppNavigator(Application application) {
        this.app = application;
        homeComponent = new ComponentName(application, HomeActivity.class);
    }

    @Override
    public void goHome(Activity activity) {
        Intent intent = HomeActivity.actionView(activity);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.app__push_right_in,
                R.anim.app__push_right_out);
    }

    @Override
    public void goUserCenter(Activity activity) {
        Intent intent = HomeActivity.actionUserCenter(activity);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.app__push_right_in,
                R.anim.app__push_right_out);
    }

    @Override
    public void openFromHome(Activity activity, Intent intent) {
        // Passes the target intent to HomeActivity.actionView, which builds the intent that is
        // actually started.
        activity.startActivity(HomeActivity.actionView(activity, intent));
    }

    @Override
    public void openUiFromNotification(SubIntent subIntent) {
        if (subIntent == null) { // 打开APP启动首页
            Timber.d("open default ui from notification");
            openDefaultUi();
        } else {
            // Defaults to the Application context. In that case getOpenIntent adds
            // FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs to start an activity.
            Context starter = app;

            boolean uiVisible = ActivityRegistry.isUiVisible();
            List<Activity> activities = ActivityRegistry.getActivities(Activity.class);
            // The last entry of the activity registry is used only when the UI is visible and at
            // least one activity is registered; otherwise the Application stays the starter.
            if (!activities.isEmpty() && uiVisible) {
                starter = activities.get(activities.size() - 1);
            }

            Intent openIntent = getOpenIntent(starter, subIntent);

            // start activity
            Timber.d("open intent: %s, by %s", openIntent, starter);
            // A start failure, for example no activity matching the intent, is logged and
            // swallowed, so a bad notification payload does not crash the app.
            try {
                starter.startActivity(openIntent);
            } catch (Exception ignored) {
                Timber.d(ignored, "Fail to open ui from notification by %s, intent: %s",
                        starter, openIntent);
            }
        }
    }

    /**
     * 是否能跳转到指定页面
     *
     * @param subIntent 跳转Intent信息
     * @return 当前应用状态下是否能跳转到指定页面
     */
    @Override
    public boolean canNavTo(@NonNull SubIntent subIntent) {
        // Example: loginNeed false returns true whatever the account. With loginNeed true,
        // currentAccount "A" and accountId "A", it returns true. With accountId "B", or with
        // currentAccount null, it returns false.
        return !subIntent.loginNeed || (currentAccount != null
                && currentAccount.equals(subIntent.accountId));
    }

    @Override
    public void quitFromHome() {
        // Sends the quit intent only if a task rooted at HomeActivity is running; otherwise the
        // call does nothing.
        if (existsHomePageInTasks()) {
            Intent intent = HomeActivity.actionQuit(Skeleton.app());
            // The intent is started from the Application context, so NEW_TASK is required.
            // EXCLUDE_FROM_RECENTS keeps the resulting task out of the recent-apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Skeleton.app().startActivity(intent);
        }
    }

    @Override
    public void phoneCall(final Activity activity, List<String> phones, View parent) {
    }

    /**
     * 打开默认UI(主Activity)
     */
    private void openDefaultUi() {
        PackageManager pm = app.getPackageManager();
        // Uses the package's launcher entry, the same screen the launcher icon opens.
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        app.startActivity(intent);
    }

    /**
     * 获取跳转Intent
     *
     * @param starter   从哪个环境跳转
     * @param subIntent 跳转的Intent信息
     * @return Intent 最终跳转的Intent
     */
    private Intent getOpenIntent(Context starter, SubIntent subIntent) {
        // There are three outcomes. If no home activity exists anywhere, the welcome page is
        // opened carrying subIntent. If home exists and canNavTo passes, subIntent.intent itself
        // is used. If home exists but the account does not match, the welcome page is opened as
        // well.
        Intent openIntent;

        // Checks both the live activity registry and the running tasks
        // for the home activity.
        if (ActivityRegistry.getActivities(HomeActivity.class).isEmpty()
                && !existsHomePageInTasks()) {

            // home activity isn't exist, start from the welcome page.
            openIntent = WelcomeActivity.actionFromNotification(app, subIntent);
        } else if (canNavTo(subIntent)) {
            // open the subIntent
            openIntent = subIntent.intent;
        } else {
            // login is needed and the current account doesn't match
            Timber.d("Cannot nav to it, accountId: %s, current: %s",
                    subIntent.accountId, currentAccount);
            openIntent = WelcomeActivity.actionFromNotification(app, subIntent);
        }
        if (!(starter instanceof Activity)) {
            // Starting from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Added together with NEW_TASK, so that when the intent lands in an existing task
            // brought to the front, that task is reset as needed.
            openIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        // When subIntent.intent is returned, the flags above were added to that same object, so
        // the caller's SubIntent carries them afterwards.
        return openIntent;
    }

    /**
     * Returns whether tasks have home activity
     *
     * @return boolean
     */
    private boolean existsHomePageInTasks() {
        // A match requires HomeActivity to be a task's base activity, not merely somewhere in its
        // stack. The tasks come from AppContext.myTasks.
        List<ActivityManager.RunningTaskInfo> tasks = AppContext.myTasks(app);
        if (!tasks.isEmpty()) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (homeComponent.equals(task.baseActivity)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onAccountChanged(@Nullable String accountId, @Nullable String token, @NonNull FireType type) {
        // Overwrites the stored id on every notification, whatever the fire type. A null id makes
        // canNavTo refuse every login-gated target.
        currentAccount = accountId;
    }
}
