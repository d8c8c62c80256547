/*
 * A Dagger factory for the module's set contribution: get calls accountObserver on the wrapped
 * module and wraps the result in a one-element set for Dagger to merge with other contributions.
 */
package com.baidu.classroom.task;

import com.evrira.doyao.skeleton.account.AccountObserver;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

public final class TaskModule_AccountObserverFactory implements Factory<Set<AccountObserver>> {
  private final TaskModule module;

  public TaskModule_AccountObserverFactory(TaskModule module) {
    // Only checked when the JVM runs with assertions enabled; otherwise a null module fails later,
    // when get is called.
    assert module != null;
    this.module = module;
  }

  @Override
  public Set<AccountObserver> get() {
    // An immutable single-element set, so the merged observer set receives this module exactly
    // once per call.
    return Collections.singleton(module.accountObserver());
  }

  public static Factory<Set<AccountObserver>> create(TaskModule module) {
    return new TaskModule_AccountObserverFactory(module);
  }
}
