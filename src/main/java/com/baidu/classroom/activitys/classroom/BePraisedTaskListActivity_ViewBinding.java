/*
 * Connects the fields of BePraisedTaskListActivity to views in its layout and clears them again on
 * unbind. Each view is required, so a missing id or a view of the wrong type throws while the
 * binding is built.
 */
package com.baidu.classroom.activitys.classroom;

import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.internal.Finder;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivityUnbinder;
import com.baidu.classroom.pullrefresh.extas.PullToRefreshAutoListView;
import java.lang.IllegalStateException;
import java.lang.Object;
import java.lang.Override;

// Generated code from Butter Knife. Do not modify!
public class BePraisedTaskListActivity_ViewBinding<T extends BePraisedTaskListActivity> extends SuperActivityUnbinder<T> {
  public BePraisedTaskListActivity_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    // source is the view tree that finder searches. The quoted field name only appears in the
    // error message when the lookup fails.
    target.mPullRefreshListView = finder.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullRefreshListView'", PullToRefreshAutoListView.class);
    target.mContentView = finder.findRequiredViewAsType(source, R.id.content_ll, "field 'mContentView'", RelativeLayout.class);
    target.mStatusViewContaienr = finder.findRequiredViewAsType(source, R.id.status_ll, "field 'mStatusViewContaienr'", RelativeLayout.class);
    target.mBarTitle = finder.findRequiredViewAsType(source, R.id.title_center_tv, "field 'mBarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is read before super.unbind() sets the stored reference to null; the fields below
    // are then cleared through this local copy.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    super.unbind();

    target.mPullRefreshListView = null;
    target.mContentView = null;
    target.mStatusViewContaienr = null;
    target.mBarTitle = null;
  }
}
