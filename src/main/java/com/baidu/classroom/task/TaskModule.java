/*
 * A Dagger module that provides the task navigator and registers itself into the set of
 * AccountObservers. Each account change stores the new user id in a static field that other code
 * can read.
 */
package com.baidu.classroom.task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrira.doyao.skeleton.account.AccountObserver;
import com.evrira.doyao.skeleton.task.TaskNavigator;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class TaskModule implements AccountObserver {

    /**
     * Null until the first account notification arrives, and set back to null whenever a change
     * reports a null user id.
     */
    public static String accountId = null;

    /**
     * A SET binding adds this module instance to the graph's merged Set of AccountObservers
     * instead of binding one AccountObserver.
     */
    @Provides(type = Provides.Type.SET)
    @Singleton
    AccountObserver accountObserver() {
        return this;
    }

    @Override
    public void onAccountChanged(@Nullable String userId, @Nullable String profileUrl, @NonNull FireType type) {
        accountId = userId;
    }

    @Provides @Singleton
    TaskNavigator providesTaskNavigator() {
        // Because of @Singleton, the graph creates this once and reuses it.
        return new TaskImpNavigator();
    }

}
