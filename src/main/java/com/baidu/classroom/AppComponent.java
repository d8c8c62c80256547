/*
 * Declares the application's singleton Dagger component, built from AppModule, exposing the
 * Skeleton component, dispatcher and receiver bindings.
 */
package com.baidu.classroom;

import com.evrira.doyao.skeleton.Skeleton;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent extends Skeleton.Component, Skeleton.Dispatcher, Skeleton.Receiver {

}
