/*
 * Puts a GridViewWithHeaderAndFooter under the loading-footer logic of
 * PullToRefreshAutoFooterView: this class supplies the grid and maps the footer hooks onto the
 * grid's footer list, whose footers each take a full row.
 */
package com.baidu.classroom.pullrefresh.extas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull to refresh around a GridViewWithHeaderAndFooter, with the same loading footer as PullToRefreshAutoListView.
 */
public class PullToRefreshAutoGridView extends PullToRefreshAutoFooterView<GridViewWithHeaderAndFooter> {

    public PullToRefreshAutoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        return new GridViewWithHeaderAndFooter(context, attrs);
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
        // Counts every footer in the grid, which the base class reads as the loading footer being
        // attached.
        return getRefreshableView().getFooterViewsCount();
    }
}
