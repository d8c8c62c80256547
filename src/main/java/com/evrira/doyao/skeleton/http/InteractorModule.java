/*
 * Dagger module that takes Retrofit from RestApiAdapter.getInstance and creates
 * InteractorApiService from it. Neither method is scoped, so Dagger calls them for each injection.
 */
package com.evrira.doyao.skeleton.http;

import com.evrira.doyao.skeleton.http.domain.InteractorApiService;
import com.evrira.doyao.skeleton.http.domain.RestApiAdapter;

import dagger.Provides;

import retrofit2.Retrofit;

@dagger.Module
public class InteractorModule {

    @Provides
    public Retrofit provideRestAdapter() {
        return RestApiAdapter.getInstance();
    }

    @Provides
    public InteractorApiService provideInteractorApi(Retrofit restAdapter) {
        return restAdapter.create(InteractorApiService.class);
    }

}
