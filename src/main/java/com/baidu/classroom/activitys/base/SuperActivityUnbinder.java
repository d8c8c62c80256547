/*
 * Keeps the target so that unbind can run only once. A second call finds target already null and
 * throws IllegalStateException. Subclasses clear their own fields after calling this unbind.
 */
package com.baidu.classroom.activitys.base;

import butterknife.Unbinder;
import butterknife.internal.Finder;

// Generated code from Butter Knife. Do not modify!
public class SuperActivityUnbinder<T extends SuperActivity> implements Unbinder {
  protected T target;

  public SuperActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
