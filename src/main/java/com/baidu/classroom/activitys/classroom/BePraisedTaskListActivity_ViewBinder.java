/*
 * Hands ButterKnife's binding of BePraisedTaskListActivity to a
 * BePraisedTaskListActivity_ViewBinding built from the target, finder and source.
 */
package com.baidu.classroom.activitys.classroom;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BePraisedTaskListActivity_ViewBinder implements ViewBinder<BePraisedTaskListActivity> {
  @Override
  public Unbinder bind(Finder finder, BePraisedTaskListActivity target, Object source) {
    return new BePraisedTaskListActivity_ViewBinding<>(target, finder, source);
  }
}
