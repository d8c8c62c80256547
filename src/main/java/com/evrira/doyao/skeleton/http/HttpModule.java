/*
 * Dagger module that provides two singleton AsyncHttpClient instances built by
 * createAsyncHttpClient. The plain binding keeps the helper's timeouts. The @LongTimeout binding
 * raises the response timeout.
 */
package com.evrira.doyao.skeleton.http;

import android.app.Application;

import com.loopj.android.http.AsyncHttpClient;

import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

@dagger.Module
public class HttpModule {

    /** 超时 */
    private static final int LONG_TIMEOUT = (int) TimeUnit.MINUTES.toMillis(2);
    @Provides
    @Singleton
    AsyncHttpClient providesAsyncHttpClient(Application mApp) {
        return ApiConstants.ApiClientHelper.createAsyncHttpClient(mApp);
    }
    
    @LongTimeout
    @Provides
    @Singleton
    AsyncHttpClient longTimeoutAsyncHttpClient(Application app) {
        AsyncHttpClient httpClient = ApiConstants.ApiClientHelper.createAsyncHttpClient(app);
        // TimeUnit.MINUTES.toMillis(2) is 120 000 ms. This replaces only the response timeout; the
        // other 15 s timeout from the helper remains.
        httpClient.setResponseTimeout(LONG_TIMEOUT);
        return httpClient;
    }
}
