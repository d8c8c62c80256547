/*
 * Supplies the Application held by the module through the Factory interface and rejects a null
 * result with a NullPointerException, since the providing method is not marked nullable.
 */
package com.evrira.doyao.skeleton;

import android.app.Application;

import dagger.internal.Factory;

public final class Skeleton$Module_ProvidesApplicationFactory implements Factory<Application> {
  private final Skeleton.Module module;

  public Skeleton$Module_ProvidesApplicationFactory(Skeleton.Module module) {  
    // The assert runs only when assertions are enabled; otherwise a null module fails at the first
    // get.
    assert module != null;
    this.module = module;
  }

  @Override
  public Application get() {  
    Application provided = module.providesApplication();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Application> create(Skeleton.Module module) {  
    return new Skeleton$Module_ProvidesApplicationFactory(module);
  }
}
