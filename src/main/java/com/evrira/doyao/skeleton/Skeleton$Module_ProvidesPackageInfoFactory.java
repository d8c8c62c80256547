/*
 * Supplies the package info of the module's application through the Factory interface; a
 * NameNotFoundException in the module surfaces as IllegalStateException, and a null result as
 * NullPointerException.
 */
package com.evrira.doyao.skeleton;

import android.content.pm.PackageInfo;

import dagger.internal.Factory;

public final class Skeleton$Module_ProvidesPackageInfoFactory implements Factory<PackageInfo> {
  private final Skeleton.Module module;

  public Skeleton$Module_ProvidesPackageInfoFactory(Skeleton.Module module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public PackageInfo get() {  
    // Each call asks the module again; this factory itself keeps no instance between calls.
    PackageInfo provided = module.providesPackageInfo();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<PackageInfo> create(Skeleton.Module module) {  
    return new Skeleton$Module_ProvidesPackageInfoFactory(module);
  }
}
