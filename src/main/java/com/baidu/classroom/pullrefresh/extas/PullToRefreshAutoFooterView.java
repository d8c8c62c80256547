/*
 * Adds a loading footer to a pull-to-refresh list and uses it to load more. When the base reports
 * the last item visible, the footer starts its animation and the refresh listener's onLoadMore
 * runs. onLoadMoreComplete hides the footer again. setHasMore(false) or hideFooter detaches it so
 * no further loads start, and setHasMore(true) attaches it again. Subclasses only say how footers
 * are added, removed and counted on their view.
 */
package com.baidu.classroom.pullrefresh.extas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pulltorefresh.R;
import com.evrira.doyao.skeleton.widget.LoadingHintView;

/**
 * Pull to refresh around a list with footers, with the same loading footer as PullToRefreshAutoListView:
 * reaching the last item calls onLoadMore while the footer is attached.
 */
public abstract class PullToRefreshAutoFooterView<T extends AbsListView> extends PullToRefreshBase<T> implements PullToRefreshBase.OnLastItemVisibleListener {
    protected LoadingHintView mLoadingView;
    protected View mFooterView;

    public PullToRefreshAutoFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super returns, since inflating the footer uses getRefreshableView().
        setupFooter(context);
    }

    protected abstract void addFooter(View footer);

    protected abstract void removeFooterView(View footer);

    protected abstract int footerCount();

    @Override
    protected boolean isReadyForPull() {
        return isFirstItemVisible(getRefreshableView());
    }

    protected void setupFooter(Context context) {
        // Inflated against the list for its layout params but not attached; addFooter attaches it,
        // hidden until loading starts.
        mFooterView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer_view, getRefreshableView(), false);
        mLoadingView = (LoadingHintView) mFooterView.findViewById(R.id.loading_hint);
        mLoadingView.setImageResource(R.drawable.loading_medium);
        mFooterView.setVisibility(View.GONE);
        addFooter(mFooterView);
        setOnLastItemVisibleListener(this);
    }

    private void showFooter(boolean show) {
        // A footer count above zero is taken to mean the loading footer is attached; once it is
        // detached, showing or hiding does nothing.
        if (footerCount() > 0) {
            mFooterView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                mLoadingView.start();
            } else {
                mLoadingView.stop();
            }
        }
    }

    /** Removes the footer, which ends loading more until setHasMore(true). */
    public void hideFooter() {
        mFooterView.setVisibility(View.GONE);
        mLoadingView.stop();
        removeFooterView(mFooterView);
    }

    public void removeFooter() {
        hideFooter();
    }

    public void setHasMore(boolean hasMore) {
        if (!hasMore) {
            hideFooter();
        } else if (footerCount() == 0) {
            addFooter(mFooterView);
        }
    }

    public void onLoadMoreComplete() {
        showFooter(false);
    }

    @Override
    public void onLastItemVisible() {
        // A load starts only when the loading view is not showing, a footer is attached and a
        // listener is set. The footer is started before onLoadMore, and the isShowing check keeps
        // repeated last-item events from starting a second load meanwhile.
        if (!mLoadingView.isShowing() && footerCount() > 0 && mOnRefreshListener != null) {
            showFooter(true);
            mOnRefreshListener.onLoadMore(this);
        }
    }
}
