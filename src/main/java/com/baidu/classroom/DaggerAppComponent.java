/*
 * Wires the concrete AppComponent. Builder collects the module instances and creates a default for
 * every module except Skeleton.Module. initialize then makes one provider per binding, in
 * dependency order. ScopedProvider-wrapped bindings cache their first result for the life of the
 * component: package info, both HTTP clients, the concrete navigator, the user and task
 * navigators, and one contribution in each set. The other bindings call their factory again on
 * every get(). Each accessor only calls get() on its provider, so the scoping chosen in initialize
 * decides whether callers share instances.
 */
package com.baidu.classroom;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.baidu.classroom.task.TaskModule;
import com.baidu.classroom.task.TaskModule_AccountObserverFactory;
import com.baidu.classroom.task.TaskModule_ProvidesTaskNavigatorFactory;
import com.baidu.classroom.usercenter.UserModule;
import com.baidu.classroom.usercenter.UserModule_ProvidesLifecycleCallbackFactory;
import com.baidu.classroom.usercenter.UserModule_ProvidesUserNavigatorFactory;
import com.evrira.doyao.skeleton.AppLifecycleCallback;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.Skeleton$Module_LifecycleCallbackFactory;
import com.evrira.doyao.skeleton.Skeleton$Module_ProvidesApplicationFactory;
import com.evrira.doyao.skeleton.Skeleton$Module_ProvidesPackageInfoFactory;
import com.evrira.doyao.skeleton.account.AccountObserver;
import com.evrira.doyao.skeleton.account.UserCenterNavigator;
import com.evrira.doyao.skeleton.http.HttpModule;
import com.evrira.doyao.skeleton.http.HttpModule_LongTimeoutAsyncHttpClientFactory;
import com.evrira.doyao.skeleton.http.HttpModule_ProvidesAsyncHttpClientFactory;
import com.evrira.doyao.skeleton.http.InteractorModule;
import com.evrira.doyao.skeleton.http.InteractorModule_ProvideInteractorApiFactory;
import com.evrira.doyao.skeleton.http.InteractorModule_ProvideRestAdapterFactory;
import com.evrira.doyao.skeleton.http.domain.InteractorApiService;
import com.evrira.doyao.skeleton.task.TaskNavigator;
import com.loopj.android.http.AsyncHttpClient;

import dagger.internal.ScopedProvider;
import dagger.internal.SetFactory;

import java.util.Set;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Application> providesApplicationProvider;
  private Provider<com.evrira.doyao.skeleton.app.AppNavigator> providesAppNavigatorProvider;
  private Provider<Retrofit> provideRestAdapterProvider;
  private Provider<InteractorApiService> provideInteractorApiProvider;
  /**
   * Merged view of the two lifecycle-callback contributions declared below.
   */
  private Provider<Set<AppLifecycleCallback>> setOfAppLifecycleCallbackProvider;
  private Provider<Set<AccountObserver>> setOfAccountObserverProvider;
  private Provider<PackageInfo> providesPackageInfoProvider;
  private Provider<AsyncHttpClient> providesAsyncHttpClientProvider;
  private Provider<AsyncHttpClient> longTimeoutAsyncHttpClientProvider;
  /**
   * The scoped concrete navigator. The skeleton-typed navigator provider and the first
   * account-observer contribution both wrap it.
   */
  private Provider<AppNavigator> appNavigatorProvider;
  private Provider<Set<AppLifecycleCallback>> setOfAppLifecycleCallbackContribution1Provider;
  private Provider<Set<AppLifecycleCallback>> setOfAppLifecycleCallbackContribution2Provider;
  private Provider<Set<AccountObserver>> setOfAccountObserverContribution1Provider;
  private Provider<Set<AccountObserver>> setOfAccountObserverContribution2Provider;
  private Provider<UserCenterNavigator> providesUserNavigatorProvider;
  private Provider<TaskNavigator> providesTaskNavigatorProvider;

  /**
   * Private so that instances come only from Builder.build(), which fills every module field
   * before this runs.
   */
  private DaggerAppComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {    
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Created first because the HTTP client and navigator factories below take it as a dependency.
    this.providesApplicationProvider = Skeleton$Module_ProvidesApplicationFactory.create(builder.module);
    this.providesPackageInfoProvider = ScopedProvider.create(Skeleton$Module_ProvidesPackageInfoFactory.create(builder.module));
    this.providesAsyncHttpClientProvider = ScopedProvider.create(HttpModule_ProvidesAsyncHttpClientFactory.create(builder.httpModule, providesApplicationProvider));
    this.longTimeoutAsyncHttpClientProvider = ScopedProvider.create(HttpModule_LongTimeoutAsyncHttpClientFactory.create(builder.httpModule, providesApplicationProvider));
    // ScopedProvider makes this the single AppNavigator, so every binding that wraps this provider
    // yields the same object.
    this.appNavigatorProvider = ScopedProvider.create(AppModule_AppNavigatorFactory.create(builder.appModule, providesApplicationProvider));
    // Not scoped itself, but it delegates to the scoped provider above, so repeated appNavigator()
    // calls return the same navigator.
    this.providesAppNavigatorProvider = AppModule_ProvidesAppNavigatorFactory.create(builder.appModule, appNavigatorProvider);
    // Neither the rest adapter nor the API service provider is wrapped in ScopedProvider, so any
    // reuse of these objects would have to happen inside the module.
    this.provideRestAdapterProvider = InteractorModule_ProvideRestAdapterFactory.create(builder.interactorModule);
    this.provideInteractorApiProvider = InteractorModule_ProvideInteractorApiFactory.create(builder.interactorModule, provideRestAdapterProvider);
    this.providesUserNavigatorProvider = ScopedProvider.create(UserModule_ProvidesUserNavigatorFactory.create(builder.userModule));
    this.providesTaskNavigatorProvider = ScopedProvider.create(TaskModule_ProvidesTaskNavigatorFactory.create(builder.taskModule));
    // The Skeleton contribution is unscoped and the user-module contribution is scoped. The user
    // module's callback is therefore reused across calls, while the Skeleton one comes from a
    // fresh factory call each time.
    this.setOfAppLifecycleCallbackContribution1Provider = Skeleton$Module_LifecycleCallbackFactory.create(builder.module);
    this.setOfAppLifecycleCallbackContribution2Provider = ScopedProvider.create(UserModule_ProvidesLifecycleCallbackFactory.create(builder.userModule));
    // Must come after both contribution assignments, because SetFactory.create captures the
    // provider references at this point; an unassigned field would be captured as null.
    this.setOfAppLifecycleCallbackProvider = SetFactory.create(setOfAppLifecycleCallbackContribution1Provider, setOfAppLifecycleCallbackContribution2Provider);
    // Wraps the scoped navigator. The observer in this set is therefore the same navigator used
    // for routing, so its canNavTo sees the account changes it is notified of.
    this.setOfAccountObserverContribution1Provider = AppModule_AccountObserverFactory.create(builder.appModule, appNavigatorProvider);
    this.setOfAccountObserverContribution2Provider = ScopedProvider.create(TaskModule_AccountObserverFactory.create(builder.taskModule));
    this.setOfAccountObserverProvider = SetFactory.create(setOfAccountObserverContribution1Provider, setOfAccountObserverContribution2Provider);
  }


  @Override
  public Application app() {    
    return providesApplicationProvider.get();  
  }

  @Override
  public PackageInfo packageInfo() {    
    return providesPackageInfoProvider.get();  
  }

  @Override
  public AsyncHttpClient asyncHttpClient() {    
    return providesAsyncHttpClientProvider.get();  
  }

  @Override
  public AsyncHttpClient longTimeoutAsyncHttpClient() {    
    return longTimeoutAsyncHttpClientProvider.get();  
  }

  @Override
  public com.evrira.doyao.skeleton.app.AppNavigator appNavigator() {    
    return providesAppNavigatorProvider.get();  
  }

  @Override
  public InteractorApiService interactorApiService() {    
    return provideInteractorApiProvider.get();  
  }

  @Override
  public Set<AppLifecycleCallback> appLifecycleCallbacks() {    
    // Not wrapped in ScopedProvider, so the set is requested from SetFactory anew on every call.
    return setOfAppLifecycleCallbackProvider.get();  
  }

  @Override
  public Set<AccountObserver> accountObservers() {    
    // Same construction as the lifecycle-callback set: one contribution wraps the scoped navigator
    // and the other is scoped inside the task module's factory.
    return setOfAccountObserverProvider.get();  
  }

  @Override
  public UserCenterNavigator userCenterNavigator() {    
    return providesUserNavigatorProvider.get();  
  }

  @Override
  public TaskNavigator taskNavigator() {    
    return providesTaskNavigatorProvider.get();  
  }

  public static final class Builder {
    private Skeleton.Module module;
    private AppModule appModule;
    private UserModule userModule;
    private TaskModule taskModule;
    private HttpModule httpModule;
    private InteractorModule interactorModule;
    
    private Builder() {  
    }
    
    /**
     * Skeleton.Module is the only module the builder does not create itself. If module(...) was
     * never called, build fails with IllegalStateException.
     */
    public AppComponent build() {      
      if (appModule == null) {        
        this.appModule = new AppModule();      
      }      
      if (module == null) {        
        throw new IllegalStateException("module must be set");      
      }      
      if (userModule == null) {        
        this.userModule = new UserModule();      
      }      
      if (taskModule == null) {        
        this.taskModule = new TaskModule();      
      }      
      if (httpModule == null) {        
        this.httpModule = new HttpModule();      
      }      
      if (interactorModule == null) {        
        this.interactorModule = new InteractorModule();      
      }      
      return new DaggerAppComponent(this);    
    }
    
    /**
     * Each setter throws NullPointerException on null straight away; leaving a setter uncalled is
     * how the default instance is chosen in build().
     */
    public Builder appModule(AppModule appModule) {      
      if (appModule == null) {        
        throw new NullPointerException("appModule");      
      }      
      this.appModule = appModule;      
      return this;    
    }
    
    public Builder module(Skeleton.Module module) {      
      if (module == null) {        
        throw new NullPointerException("module");      
      }      
      this.module = module;      
      return this;    
    }
    
    public Builder userModule(UserModule userModule) {      
      if (userModule == null) {        
        throw new NullPointerException("userModule");      
      }      
      this.userModule = userModule;      
      return this;    
    }
    
    public Builder taskModule(TaskModule taskModule) {      
      if (taskModule == null) {        
        throw new NullPointerException("taskModule");      
      }      
      this.taskModule = taskModule;      
      return this;    
    }
    
    public Builder httpModule(HttpModule httpModule) {      
      if (httpModule == null) {        
        throw new NullPointerException("httpModule");      
      }      
      this.httpModule = httpModule;      
      return this;    
    }
    
    public Builder interactorModule(InteractorModule interactorModule) {      
      if (interactorModule == null) {        
        throw new NullPointerException("interactorModule");      
      }      
      this.interactorModule = interactorModule;      
      return this;    
    }
  }

}
