/*
 * Binds BeStoredTaskListActivity's title bar text view, and throws if the layout lacks it.
 * Unbinding clears the field, and a second unbind throws IllegalStateException.
 */
package com.baidu.classroom.activitys.classroom;

import android.widget.TextView;
import butterknife.internal.Finder;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivityUnbinder;
import java.lang.IllegalStateException;
import java.lang.Object;
import java.lang.Override;

// Generated code from Butter Knife. Do not modify!
public class BeStoredTaskListActivity_ViewBinding<T extends BeStoredTaskListActivity> extends SuperActivityUnbinder<T> {
  public BeStoredTaskListActivity_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.mBarTitle = finder.findRequiredViewAsType(source, R.id.title_center_tv, "field 'mBarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The check comes first so that a repeated unbind fails before super.unbind() is called.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    super.unbind();

    target.mBarTitle = null;
  }
}
