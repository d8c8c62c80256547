/*
 * Butter Knife view binder for SuperActivity: bind hands off to createUnbinder, which returns a
 * new SuperActivityUnbinder built from the target, finder and source objects.
 */
package com.baidu.classroom.activitys.base;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class SuperActivity_ViewBinder implements ViewBinder<SuperActivity> {
  @Override
  public Unbinder bind(Finder finder, SuperActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, SuperActivity target, Object source) {
    return new SuperActivityUnbinder<>(target, finder, source);
  }
}
