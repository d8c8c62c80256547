/*
 * Hands ButterKnife's binding of BeStoredTaskListActivity to a
 * BeStoredTaskListActivity_ViewBinding built from the target, finder and source.
 */
package com.baidu.classroom.activitys.classroom;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BeStoredTaskListActivity_ViewBinder implements ViewBinder<BeStoredTaskListActivity> {
  @Override
  public Unbinder bind(Finder finder, BeStoredTaskListActivity target, Object source) {
    return new BeStoredTaskListActivity_ViewBinding<>(target, finder, source);
  }
}
