/*
 * Dagger factory that wraps the module's lifecycle callback in a one-element set, so it can be
 * merged with callbacks contributed by other modules.
 */
package com.baidu.classroom.usercenter;

import com.evrira.doyao.skeleton.AppLifecycleCallback;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

public final class UserModule_ProvidesLifecycleCallbackFactory implements Factory<Set<AppLifecycleCallback>> {
  private final UserModule module;

  public UserModule_ProvidesLifecycleCallbackFactory(UserModule module) {  
    // The assert runs only when assertions are enabled; otherwise a null module fails later, in
    // get().
    assert module != null;
    this.module = module;
  }

  @Override
  public Set<AppLifecycleCallback> get() {  
    return Collections.<AppLifecycleCallback>singleton(module.providesLifecycleCallback());  }

  public static Factory<Set<AppLifecycleCallback>> create(UserModule module) {  
    return new UserModule_ProvidesLifecycleCallbackFactory(module);
  }
}
