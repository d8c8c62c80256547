/*
 * Supplies the AppNavigator for dependency injection: each get() hands the Application from
 * applicationProvider to AppModule.appNavigator and returns the result. A null result is rejected
 * with a NullPointerException, so anything that injects an AppNavigator never receives null. The
 * static create method builds the factory from a module and a provider.
 */
package com.baidu.classroom;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_AppNavigatorFactory implements Factory<AppNavigator> {
  private final AppModule module;
  private final Provider<Application> applicationProvider;

  public AppModule_AppNavigatorFactory(AppModule module, Provider<Application> applicationProvider) {  
    assert module != null;
    this.module = module;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AppNavigator get() {  
    // The provider is asked anew on each get(), and the module decides whether the navigator is
    // fresh or reused.
    AppNavigator provided = module.appNavigator(applicationProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AppNavigator> create(AppModule module, Provider<Application> applicationProvider) {  
    return new AppModule_AppNavigatorFactory(module, applicationProvider);
  }
}
