/*
 * Lazily builds and caches one Retrofit instance in a static field. It uses an OkHttp client with
 * a ServerUrlInterceptor, a fixed base URL, a callback executor that posts to the Android main
 * thread, the project's response converter and an RxJava call adapter. Callers share whatever
 * getInstance returns.
 */
package com.evrira.doyao.skeleton.http.domain;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import com.evrira.doyao.skeleton.http.ResponseConverterFactory;
import com.evrira.doyao.skeleton.http.ServerUrlInterceptor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A simple wrapper over the creation of adapter object
 */
public class RestApiAdapter {

     /**
      * Null until the first getInstance call, then reused by every later call.
      */
     private static Retrofit retrofit = null;

     public static Retrofit getInstance() {
         if(retrofit == null){
             GsonConverterFactory.create();


             // addInterceptor installs an application interceptor, which sees each request before
             // OkHttp's own network handling.
             OkHttpClient okHttpClient = new OkHttpClient.Builder()
                     .addInterceptor(new ServerUrlInterceptor())
                     .build();

             retrofit = new Retrofit.Builder()
                     .client(okHttpClient)
                     // Callbacks run on the main thread, as Retrofit does by itself on a device.
                     .callbackExecutor(new Executor() {
                         // Retrofit.Builder keeps only the last callbackExecutor given, so this
                         // executor is replaced by the one set after baseUrl.
                         private final Handler handler = new Handler(Looper.getMainLooper());

                         @Override
                         public void execute(Runnable command) {
                             handler.post(command);
                         }
                     })
                     .baseUrl("https://api.school.example/")
                     // Callbacks on the main thread, as Retrofit gives them on Android.
                     .callbackExecutor(new Executor() {
                         @Override
                         public void execute(Runnable command) {
                             // Makes a new Handler per callback. Posting queues the callback on
                             // the main looper even when called from the main thread, so it runs
                             // after the current message.
                             new Handler(Looper.getMainLooper()).post(command);
                         }
                     })
                     .addConverterFactory(ResponseConverterFactory.create())
                     .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                     .build();
         }

         // Later calls return this same instance, whatever they expect of its configuration.
         return retrofit;
    }

}
