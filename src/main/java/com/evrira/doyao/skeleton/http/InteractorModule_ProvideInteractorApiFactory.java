/*
 * Supplies Dagger with the InteractorApiService. get() takes a Retrofit from its provider, passes
 * it to InteractorModule.provideInteractorApi and returns the service. Each get() asks the
 * Retrofit provider again, so whether one Retrofit is shared depends on that provider.
 */
package com.evrira.doyao.skeleton.http;

import com.evrira.doyao.skeleton.http.domain.InteractorApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class InteractorModule_ProvideInteractorApiFactory implements Factory<InteractorApiService> {
  private final InteractorModule module;
  private final Provider<Retrofit> restAdapterProvider;

  public InteractorModule_ProvideInteractorApiFactory(InteractorModule module, Provider<Retrofit> restAdapterProvider) {  
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public InteractorApiService get() {  
    InteractorApiService provided = module.provideInteractorApi(restAdapterProvider.get());
    if (provided == null) {
      // A null from the module stops injection here with a NullPointerException instead of leaving
      // the field empty.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<InteractorApiService> create(InteractorModule module, Provider<Retrofit> restAdapterProvider) {  
    return new InteractorModule_ProvideInteractorApiFactory(module, restAdapterProvider);
  }
}
