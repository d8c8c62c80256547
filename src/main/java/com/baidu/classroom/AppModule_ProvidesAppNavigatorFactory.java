/*
 * A Dagger factory that exposes the app's concrete AppNavigator under the skeleton's AppNavigator
 * type. It delegates to AppModule and refuses a null result.
 */
package com.baidu.classroom;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvidesAppNavigatorFactory implements Factory<com.evrira.doyao.skeleton.app.AppNavigator> {
  private final AppModule module;
  private final Provider<com.baidu.classroom.AppNavigator> appNavigatorProvider;

  public AppModule_ProvidesAppNavigatorFactory(AppModule module, Provider<com.baidu.classroom.AppNavigator> appNavigatorProvider) {  
    assert module != null;
    this.module = module;
    assert appNavigatorProvider != null;
    this.appNavigatorProvider = appNavigatorProvider;
  }

  @Override
  public com.evrira.doyao.skeleton.app.AppNavigator get() {    
    // Every get() asks the provider again and nothing is cached here, so instances are shared only
    // when the provider is scoped.
    com.evrira.doyao.skeleton.app.AppNavigator provided = module.providesAppNavigator(appNavigatorProvider.get());    
    // Keeps the non-nullable binding contract: a null from the module fails at once with
    // NullPointerException instead of reaching callers.
    if (provided == null) {      
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");    
    }    
    return provided;  
  }

  public static Factory<com.evrira.doyao.skeleton.app.AppNavigator> create(AppModule module, Provider<com.baidu.classroom.AppNavigator> appNavigatorProvider) {    
    return new AppModule_ProvidesAppNavigatorFactory(module, appNavigatorProvider);  
  }
}
