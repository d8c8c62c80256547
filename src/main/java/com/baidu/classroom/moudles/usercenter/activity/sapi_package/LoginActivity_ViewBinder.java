/*
 * Butter Knife binder that returns a new LoginActivity_ViewBinding for the given target, finder
 * and source as the Unbinder.
 */
package com.baidu.classroom.moudles.usercenter.activity.sapi_package;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LoginActivity_ViewBinder implements ViewBinder<LoginActivity> {
  @Override
  public Unbinder bind(Finder finder, LoginActivity target, Object source) {
    return new LoginActivity_ViewBinding<>(target, finder, source);
  }
}
