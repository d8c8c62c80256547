/*
 * Hooks a component into application start and shutdown, told whether it runs in the main process.
 */
package com.evrira.doyao.skeleton;

import android.app.Application;

public interface AppLifecycleCallback {
    void initialize(Application app, boolean inMainProcess);
    void shutdown(Application app, boolean inMainProcess);
}
