/*
 * Dagger factory that hands out the TaskNavigator built by TaskModule, calling
 * providesTaskNavigator again on every get with no caching.
 */
package com.baidu.classroom.task;

import com.evrira.doyao.skeleton.task.TaskNavigator;

import dagger.internal.Factory;

public final class TaskModule_ProvidesTaskNavigatorFactory implements Factory<TaskNavigator> {
  private final TaskModule module;

  public TaskModule_ProvidesTaskNavigatorFactory(TaskModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public TaskNavigator get() {  
    TaskNavigator provided = module.providesTaskNavigator();
    // A null from the module is turned into a NullPointerException instead of being returned.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<TaskNavigator> create(TaskModule module) {  
    return new TaskModule_ProvidesTaskNavigatorFactory(module);
  }
}
