/*
 * Binds one application-wide AppNavigator and hands that same instance out twice: as the
 * skeleton's navigator interface and as one account observer. Navigation and account tracking
 * therefore share its state. The module also pulls in the Skeleton, user and task modules.
 */
package com.baidu.classroom;

import android.app.Application;

import com.baidu.classroom.task.TaskModule;
import com.baidu.classroom.usercenter.UserModule;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.AccountObserver;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module(includes = {
        Skeleton.Module.class,
        UserModule.class,
        TaskModule.class,
})
public class AppModule {
    @Provides
    @Singleton
    AppNavigator appNavigator(Application application) {
        return new AppNavigator(application);
    }

    @Provides
    com.evrira.doyao.skeleton.app.AppNavigator providesAppNavigator(AppNavigator appNavigator) {
        return appNavigator;
    }

    // A set contribution; the component merges it with the task module's observer into a single
    // account-observer set.
    @Provides(type = Provides.Type.SET)
    AccountObserver accountObserver(AppNavigator appNavigator) {
        return appNavigator;
    }
}
