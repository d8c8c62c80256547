/*
 * Supplies Dagger with the Retrofit instance by calling InteractorModule.provideRestAdapter on
 * each get(), with no inputs of its own. A null result is rejected with a NullPointerException,
 * and create() does the same as the constructor.
 */
package com.evrira.doyao.skeleton.http;

import dagger.internal.Factory;

import retrofit2.Retrofit;

public final class InteractorModule_ProvideRestAdapterFactory implements Factory<Retrofit> {
  private final InteractorModule module;

  public InteractorModule_ProvideRestAdapterFactory(InteractorModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Retrofit get() {  
    Retrofit provided = module.provideRestAdapter();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Retrofit> create(InteractorModule module) {  
    return new InteractorModule_ProvideRestAdapterFactory(module);
  }
}
