/*
 * Holds the application's dependency component in static fields and offers it to the rest of the
 * code. initialize must run first: it stores one object as the Component, Dispatcher and Receiver,
 * then calls each lifecycle callback with the application and whether this is the main process.
 * Until then, component() returns null, app() throws, and notifyAccountChanged does nothing. The
 * nested Module provides the Application, its PackageInfo and the lifecycle callback, and it pulls
 * in the HTTP and interactor modules.
 */
package com.evrira.doyao.skeleton;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrira.doyao.skeleton.account.AccountObserver;
import com.evrira.doyao.skeleton.account.UserCenterNavigator;
import com.evrira.doyao.skeleton.app.ActivityRegistry;
import com.evrira.doyao.skeleton.app.AppNavigator;
import com.evrira.doyao.skeleton.http.HttpModule;
import com.evrira.doyao.skeleton.http.InteractorModule;
import com.evrira.doyao.skeleton.http.LongTimeout;
import com.evrira.doyao.skeleton.http.domain.InteractorApiService;
import com.evrira.doyao.skeleton.task.TaskNavigator;
import com.loopj.android.http.AsyncHttpClient;

import dagger.Provides;

import java.util.Set;

import javax.inject.Singleton;

/**
 * Entry point of the skeleton: holds the application's component, runs the lifecycle callbacks
 * when it is installed and hands account changes to the account observers.
 */
public final class Skeleton {

    private static Component component;
    private static Dispatcher dispatcher;
    private static Receiver receiver;

    private Skeleton() {
    }

    /**
     * Installs the component and runs {@link AppLifecycleCallback#initialize} of each callback.
     */
    public static <T extends Component & Dispatcher & Receiver> void initialize(T appComponent) {
        // All three fields point at one object; the generic bound makes the caller supply a type
        // that implements all three interfaces.
        component = appComponent;
        dispatcher = appComponent;
        receiver = appComponent;
        Application app = appComponent.app();
        // Computed once before the loop and handed to every callback.
        boolean inMainProcess = isMainProcess(app);
        for (AppLifecycleCallback callback : dispatcher.appLifecycleCallbacks()) {
            callback.initialize(app, inMainProcess);
        }
    }

    public static Component component() {
        return component;
    }

    public static Application app() {
        return component.app();
    }

    /**
     * Tells every {@link AccountObserver} of the graph that the account changed.
     */
    public static void notifyAccountChanged(@Nullable String accountId, @Nullable String token,
                                            @NonNull AccountObserver.FireType fireType) {
        // Before initialize there are no observers, so the change is dropped instead of failing.
        if (receiver == null) {
            return;
        }
        for (AccountObserver observer : receiver.accountObservers()) {
            observer.onAccountChanged(accountId, token, fireType);
        }
    }

    private static boolean isMainProcess(Application app) {
        // From Android P, the process name is read directly, and the process counts as main when
        // the name equals the package name or is empty; earlier versions are always treated as the
        // main process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            return TextUtils.isEmpty(processName) || TextUtils.equals(processName, app.getPackageName());
        }
        return true;
    }

    /**
     * What the skeleton's users get from the graph.
     */
    public interface Component {
        Application app();

        PackageInfo packageInfo();

        AsyncHttpClient asyncHttpClient();

        @LongTimeout
        AsyncHttpClient longTimeoutAsyncHttpClient();

        AppNavigator appNavigator();

        InteractorApiService interactorApiService();

        UserCenterNavigator userCenterNavigator();

        TaskNavigator taskNavigator();
    }

    /**
     * The callbacks run at start and stop of the application.
     */
    public interface Dispatcher {
        Set<AppLifecycleCallback> appLifecycleCallbacks();
    }

    /**
     * The observers told of account changes.
     */
    public interface Receiver {
        Set<AccountObserver> accountObservers();
    }

    @dagger.Module(includes = {
            HttpModule.class,
            InteractorModule.class,
    })
    public static class Module {
        private final Application application;

        public Module(Application application) {
            this.application = application;
        }

        @Provides
        Application providesApplication() {
            return application;
        }

        @Provides
        @Singleton
        PackageInfo providesPackageInfo() {
            // Failure to find the app's own package becomes an unchecked exception, so building
            // the graph fails instead of yielding a null.
            try {
                return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        // Keeps the ActivityRegistry told of the running activities.
        @Provides(type = Provides.Type.SET)
        AppLifecycleCallback lifecycleCallback() {
            // Returns a new registry on each call; the SET type makes it one element of the
            // AppLifecycleCallback set that initialize walks.
            return new ActivityRegistry();
        }
    }
}
