/*
 * A Dagger factory that wraps the navigator obtained from its provider in a one-element set. The
 * component then merges that set with the other account-observer contribution.
 */
package com.baidu.classroom;

import com.evrira.doyao.skeleton.account.AccountObserver;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

import javax.inject.Provider;

public final class AppModule_AccountObserverFactory implements Factory<Set<AccountObserver>> {
  private final AppModule module;
  private final Provider<AppNavigator> appNavigatorProvider;

  public AppModule_AccountObserverFactory(AppModule module, Provider<AppNavigator> appNavigatorProvider) {  
    assert module != null;
    this.module = module;
    assert appNavigatorProvider != null;
    this.appNavigatorProvider = appNavigatorProvider;
  }

  @Override
  public Set<AccountObserver> get() {      
    // Each call builds a new one-element set. Whether the navigator inside it is shared depends on
    // the provider passed in; the component passes a scoped one.
    return Collections.singleton(module.accountObserver(appNavigatorProvider.get()));  
  }

  public static Factory<Set<AccountObserver>> create(AppModule module, Provider<AppNavigator> appNavigatorProvider) {    
    return new AppModule_AccountObserverFactory(module, appNavigatorProvider);  
  }
}
