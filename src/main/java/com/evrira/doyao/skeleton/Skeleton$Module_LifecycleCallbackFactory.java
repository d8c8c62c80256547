/*
 * Supplies the module's lifecycle callback as a one-element set, so it can be merged with other
 * set contributions; each get asks the module again and so makes a new ActivityRegistry.
 */
package com.evrira.doyao.skeleton;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

public final class Skeleton$Module_LifecycleCallbackFactory implements Factory<Set<AppLifecycleCallback>> {
  private final Skeleton.Module module;

  public Skeleton$Module_LifecycleCallbackFactory(Skeleton.Module module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Set<AppLifecycleCallback> get() {  
    return Collections.<AppLifecycleCallback>singleton(module.lifecycleCallback());
  }

  public static Factory<Set<AppLifecycleCallback>> create(Skeleton.Module module) {  
    return new Skeleton$Module_LifecycleCallbackFactory(module);
  }
}
