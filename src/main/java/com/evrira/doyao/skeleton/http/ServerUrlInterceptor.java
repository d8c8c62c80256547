package com.evrira.doyao.skeleton.http;

import com.baidu.classroom.config.AppPreferences;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each request to the server set in the app's server_url preference
 * ({@link AppPreferences#setServerUrl}): scheme, host and port are taken from the setting, path
 * and query stay. While the setting was never set, requests keep the hosts the code names.
 */
public class ServerUrlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl server = serverUrl();
        if (server != null) {
            HttpUrl url = request.url().newBuilder()
                    .scheme(server.scheme())
                    .host(server.host())
                    .port(server.port())
                    .build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }

    /**
     * The set server, or null when none was set (its default is never used).
     */
    public static HttpUrl serverUrl() {
        if (!AppPreferences.hasServerUrl()) {
            return null;
        }
        return HttpUrl.parse(AppPreferences.getServerUrl());
    }
}
