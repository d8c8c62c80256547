/*
 * Puts an ExpandableListView under the loading-footer logic of PullToRefreshAutoFooterView: the
 * base class decides when the footer shows and loads more, and this class only supplies the list
 * and maps the three footer hooks onto the list's own footer methods.
 */
package com.baidu.classroom.pullrefresh.extas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Pull to refresh around an ExpandableListView, with the same loading footer as PullToRefreshAutoListView.
 */
public class PullToRefreshAutoExpandableListView extends PullToRefreshAutoFooterView<ExpandableListView> {

    public PullToRefreshAutoExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ExpandableListView(context, attrs);
    }

    @Override
    protected void addFooter(View footer) {
        getRefreshableView().addFooterView(footer);
    }

    @Override
    protected void removeFooterView(View footer) {
        getRefreshableView().removeFooterView(footer);
    }

    @Override
    protected int footerCount() {
        return getRefreshableView().getFooterViewsCount();
    }
}
