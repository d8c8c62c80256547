package com.baidu.classroom;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.baidu.classroom.config.AppPreferences;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.AccountObserver;
import com.evrira.doyao.skeleton.account.UserCenterNavigator;
import com.evrira.doyao.skeleton.AppLifecycleCallback;
import com.evrira.doyao.skeleton.app.AppNavigator;
import com.evrira.doyao.skeleton.http.domain.InteractorApiService;
import com.evrira.doyao.skeleton.http.domain.RestApiAdapter;
import com.evrira.doyao.skeleton.task.TaskNavigator;
import com.loopj.android.http.AsyncHttpClient;

import java.util.Collections;
import java.util.Set;

/**
 * The application for the attachment-source tests while IkkApp waits for the V2 joins: the
 * skeleton with the API service and preferences, nothing else.
 */
public class SourcesTestApp extends Application implements Skeleton.Component, Skeleton.Dispatcher, Skeleton.Receiver {
    @Override
    public void onCreate() {
        super.onCreate();
        Skeleton.initialize(this);
        AppPreferences.load(this);
    }

    public Application app() { return this; }
    public PackageInfo packageInfo() { return null; }
    public AsyncHttpClient asyncHttpClient() { return null; }
    public AsyncHttpClient longTimeoutAsyncHttpClient() { return null; }
    public AppNavigator appNavigator() { return null; }
    public InteractorApiService interactorApiService() { return RestApiAdapter.getInstance().create(InteractorApiService.class); }
    public UserCenterNavigator userCenterNavigator() { return null; }
    public TaskNavigator taskNavigator() { return null; }
    public Set<AppLifecycleCallback> appLifecycleCallbacks() { return Collections.emptySet(); }
    public Set<AccountObserver> accountObservers() { return Collections.emptySet(); }
}
