/*
 * An OkHttp interceptor that sends each request on unchanged and records the URL of the latest
 * request that returned a response. The Context constructor takes the client version, user agent
 * and device id from ApiClientHelper. setToken stores an account id and token pair.
 */
package com.evrira.doyao.skeleton.http;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiRequestInterceptor implements Interceptor {

    private final String userAgent;

    private String prevRequestUrl;

    private final String clientVersion;

    private final String androidId;

    private String token;

    private String accountId;
    
    public ApiRequestInterceptor(Context context) {
        this( ApiConstants.ApiClientHelper.buildClientVersion(context),
                ApiConstants.ApiClientHelper.buildUserAgent(context),
                ApiConstants.ApiClientHelper.getAndroidId(context));
    }

    public ApiRequestInterceptor(String clientVersion, String userAgent, String androidId) {
        this.clientVersion = clientVersion;
        this.userAgent = userAgent;
        this.androidId = androidId;
    }

    public void setToken(String accountId, String token) {
        this.accountId = accountId;
        this.token = token;
    }

    String getPrevRequestUrl() {
        return prevRequestUrl;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The URL is stored only after proceed returns. If proceed throws, prevRequestUrl keeps
        // the URL of the last request that succeeded.
        Response response = chain.proceed(request);
        prevRequestUrl =  request.url().toString();
        return response;
    }
}
