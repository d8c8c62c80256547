/*
 * Adds automatic "load more" to a pull-to-refresh list through a footer holding a loading spinner.
 * Each constructor builds a hidden footer and registers the view as its own last-item-visible
 * listener. When the last item shows, the footer and spinner appear and the refresh listener's
 * onLoadMore runs. onLoadMoreComplete hides the footer again. Whether more data can load is kept
 * as whether a footer is attached: setHasMore(false) detaches it, which blocks further loads, and
 * setHasMore(true) reattaches it.
 */
package com.baidu.classroom.pullrefresh.extas;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.classroom.pullrefresh.PullToRefreshBase;
import com.baidu.classroom.pullrefresh.PullToRefreshListView;
import com.baidu.classroom.pulltorefresh.R;
import com.evrira.doyao.skeleton.widget.LoadingHintView;

public class PullToRefreshAutoListView extends PullToRefreshListView implements PullToRefreshBase.OnLastItemVisibleListener {
    protected LoadingHintView mLoadingView;
    protected View mFooterView;

    public PullToRefreshAutoListView(Context context) {
        super(context);
        setupFooter(context);
    }

    public PullToRefreshAutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFooter(context);
    }

    public PullToRefreshAutoListView(Context context, Mode mode) {
        super(context, mode);
        setupFooter(context);
    }

    public PullToRefreshAutoListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
        setupFooter(context);
    }

    /**
     * Runs after super in every constructor. Inflating with the list as parent but without
     * attaching gives list layout params, and the footer stays GONE so it takes no space until a
     * load starts.
     */
    protected void setupFooter(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = mInflater.inflate(R.layout.pull_to_refresh_footer_view, getRefreshableView(), false);
        mLoadingView = (LoadingHintView) mFooterView.findViewById(R.id.loading_hint);
        mLoadingView.setImageResource(R.drawable.loading_medium);
        
        mFooterView.setVisibility(View.GONE);
        getRefreshableView().addFooterView(mFooterView);
        setOnLastItemVisibleListener(this);
    }

    /**
     * Has no effect while no footer is attached, so a completion call after setHasMore(false)
     * changes nothing.
     */
    private void showFooter(boolean show) {
        if (getRefreshableView().getFooterViewsCount() > 0) {
            if (show) {
                mFooterView.setVisibility(View.VISIBLE);
                mLoadingView.start();
            } else {
                mFooterView.setVisibility(View.GONE);
                mLoadingView.stop();
            }
        }
    }

    /**
     *
     * @param isHide true: hide this footer view, and can't load more
     */
    public void hideFooter(boolean isHide) {
        if (isHide) {
            showFooter(false);
            // Hiding first stops the spinner before the footer is detached.
            getRefreshableView().removeFooterView(mFooterView);
        } else {
            //if not add mFooterView, then add it.
            if (getRefreshableView().getFooterViewsCount() == 0) {
                // The zero-count check keeps the footer from being added twice.
                getRefreshableView().addFooterView(mFooterView);
            }
        }
    }

    public void hideFooter() { hideFooter(true); }

    public void removeFooter() { hideFooter(true); }

    /**
     * For example, false detaches the footer, so onLastItemVisible stops triggering loads until
     * true reattaches it.
     */
    public void setHasMore(boolean hasMore) { hideFooter(!hasMore); }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
    }

    public void onLoadMoreComplete() {
        // The footer stays attached, so reaching the last item again can start the next load.
        showFooter(false);
    }

    @Override
    public void onLastItemVisible() {
        Log.d("cc", "onLastItemVisible..mLoadingView.isShowing(): " + mLoadingView.isShowing());
        //start loading more only when the loading view is not showing and these requirements are all satisfied
        if (!mLoadingView.isShowing() && getRefreshableView().getFooterViewsCount() > 0) {
            //that this footer view is not removed


            //this OnRefreshListener is set
            if (mOnRefreshListener != null) {
                // The footer is shown before the callback, so the spinner is visible during the
                // load.
                showFooter(true);
                mOnRefreshListener.onLoadMore(this);
            }
        }
    }
}
