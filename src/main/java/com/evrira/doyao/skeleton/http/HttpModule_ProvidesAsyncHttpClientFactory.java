/*
 * Supplies Dagger with an AsyncHttpClient. get() asks the Application provider for the
 * application, passes it to HttpModule.providesAsyncHttpClient and returns the result. Nothing is
 * cached here, so each get() runs the module method again.
 */
package com.evrira.doyao.skeleton.http;

import android.app.Application;

import com.loopj.android.http.AsyncHttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HttpModule_ProvidesAsyncHttpClientFactory implements Factory<AsyncHttpClient> {
  private final HttpModule module;
  private final Provider<Application> appProvider;

  public HttpModule_ProvidesAsyncHttpClientFactory(HttpModule module, Provider<Application> appProvider) {  
    // These checks run only when the JVM has assertions enabled; otherwise a null argument fails
    // later, at the first get().
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public AsyncHttpClient get() {  
    AsyncHttpClient provided = module.providesAsyncHttpClient(appProvider.get());
    // A null from the module becomes a NullPointerException here instead of reaching the injected
    // field.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AsyncHttpClient> create(HttpModule module, Provider<Application> appProvider) {  
    return new HttpModule_ProvidesAsyncHttpClientFactory(module, appProvider);
  }
}
