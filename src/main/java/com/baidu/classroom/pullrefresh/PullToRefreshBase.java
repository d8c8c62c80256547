/*
 * A vertical LinearLayout with a header of zero height above the view made by
 * createRefreshableView. While isReadyForPull holds, a downward move past the touch slop is
 * intercepted. The header then grows to half the finger's travel, and its label tracks the state.
 * Lifting the finger past the header height enters the refreshing state and calls onRefresh, which
 * lasts until onRefreshComplete. When the view is an AbsListView, the layout also tells a listener
 * when the last row becomes visible.
 */
package com.baidu.classroom.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.WrapperListAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.classroom.pulltorefresh.R;

/**
 * A vertical layout holding a header and a refreshable view. Pulling down while the refreshable
 * view is at its top shows the header; releasing it past the header's height starts a refresh
 * ({@link OnRefreshListener#onRefresh}) until {@link #onRefreshComplete()} is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * DISABLED turns pulling off entirely.
         */
        DISABLED, PULL_FROM_START
    }

    public enum AnimationStyle {
        ROTATE
    }

    public interface OnRefreshListener<V extends View> {
        /**
         * Called once per completed pull; the header stays open until onRefreshComplete.
         */
        void onRefresh(PullToRefreshBase<V> refreshView);

        void onLoadMore(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * The header height is the finger's travel divided by 2; a pull of 300 px opens 150 px of
     * header.
     */
    private static final float FRICTION = 2.0f;
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    protected OnRefreshListener<T> mOnRefreshListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;

    private Mode mMode = Mode.PULL_FROM_START;
    private T mRefreshableView;
    private LinearLayout mHeaderLayout;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    private int mHeaderHeight;
    /**
     * One of the four STATE_ values, which canPull and the header label depend on.
     */
    private int mState = STATE_RESET;
    private int mTouchSlop;
    /**
     * The y position of the ACTION_DOWN, from which the pull distance is measured.
     */
    private float mInitialY;
    private boolean mIsBeingDragged;
    /**
     * Whether the previous scroll callback showed the last row; it decides when onLastItemVisible
     * fires.
     */
    private boolean mLastItemVisible;
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        this(context, mode);
    }

    /** Creates the view that is pulled, from the attributes given to this layout. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a pull down pulls the header. */
    protected abstract boolean isReadyForPull();

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This height is both the pull distance needed to start a refresh and the header's height
        // while refreshing.
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);

        mHeaderLayout = new LinearLayout(context);
        mHeaderLayout.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderLayout.addView(mHeaderProgress);
        mHeaderText = new TextView(context);
        mHeaderText.setText(R.string.pull_to_refresh_pull_label);
        mHeaderLayout.addView(mHeaderText);
        // When the header is added, mRefreshableView is still null, so the addView override passes
        // it to the layout itself.
        addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        // The attributes carry this layout's id; the inner view must not repeat it.
        mRefreshableView.setId(android.R.id.list);
        // The child is mRefreshableView itself, so the override adds it to this layout and not
        // into itself.
        addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (mRefreshableView instanceof AbsListView) {
            ((AbsListView) mRefreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    mScrollState = scrollState;
                    // When a scroll stops with the last row showing, the listener is told then.
                    if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
                        notifyLastItemVisible();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The last row counts as visible only when the adapter has items and the last
                    // position is on screen.
                    boolean visible = hasItems(view.getAdapter()) && firstVisibleItem + visibleItemCount >= totalItemCount;
                    // While the list is being scrolled, the scroll's end at idle tells the listener.
                    if (visible && !mLastItemVisible && mScrollState == SCROLL_STATE_IDLE) {
                        mLastItemVisible = true;
                        notifyLastItemVisible();
                    }
                    mLastItemVisible = visible;
                }
            });
        }
    }

    /** True when a list shows its first row from the top (or holds no rows). */
    protected static boolean isFirstItemVisible(AbsListView view) {
        if (view.getChildCount() == 0) {
            // An empty list counts as at its top, so it can always be pulled.
            return true;
        }
        // The first row must be position 0 and its top must not be above the top padding; a partly
        // scrolled first row does not count.
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }

    /** Children given in a layout go into the refreshable view when it is a plain ViewGroup. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children from the layout file go into a plain ViewGroup used as the refreshable view;
        // list views are left out because they do not take children this way.
        if (mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AbsListView)
                && child != mRefreshableView) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    private static boolean hasItems(Adapter adapter) {
        if (adapter instanceof WrapperListAdapter) {
            // Header and footer rows of a wrapping adapter do not count; only the wrapped
            // adapter's items do.
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter != null && adapter.getCount() > 0;
    }

    private void notifyLastItemVisible() {
        if (mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    /** Ends the refreshing state and hides the header. */
    public void onRefreshComplete() {
        setState(STATE_RESET);
        // Collapses the header whatever the state was before.
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderLayout.getLayoutParams();
        // The layout request is made only when the height really changes, which avoids a relayout
        // on every move at the same pull.
        if (lp.height != height) {
            lp.height = height;
            mHeaderLayout.setLayoutParams(lp);
        }
    }

    private void setState(int state) {
        mState = state;
        // The spinner shows only while refreshing.
        mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (state == STATE_REFRESHING) {
            mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
        } else if (state == STATE_RELEASE_TO_REFRESH) {
            mHeaderText.setText(R.string.pull_to_refresh_release_label);
        } else {
            mHeaderText.setText(R.string.pull_to_refresh_pull_label);
        }
    }

    private boolean canPull() {
        // A pull cannot start while a refresh is running, while the layout is disabled or in
        // DISABLED mode, or while the view is not at its top.
        return mMode != Mode.DISABLED && mState != STATE_REFRESHING && isEnabled() && isReadyForPull();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mInitialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move beyond the slop is taken from the child. Once this returns
                // true, the child gets a cancel and later events come to onTouchEvent.
                if (!mIsBeingDragged && canPull() && ev.getY() - mInitialY > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                break;
            default:
                // Any other action, such as lift, cancel or a second finger, ends the drag.
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                // A down event arrives here only when no child took it; the gesture is claimed
                // only if a pull can start.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && canPull() && ev.getY() - mInitialY > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    // The distance is measured from the down position, not from the point where
                    // the slop was passed. For example, with a header height of 60, a finger 130
                    // px down gives 65, which is the release state.
                    int pulled = (int) (Math.max(0, ev.getY() - mInitialY) / FRICTION);
                    setHeaderHeight(pulled);
                    setState(pulled >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A refresh starts only when the finger is lifted in the release state; a
                    // cancel or a short pull just collapses the header.
                    if (mState == STATE_RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        setState(STATE_REFRESHING);
                        // The header is held at its full height during the refresh, whatever the
                        // distance pulled.
                        setHeaderHeight(mHeaderHeight);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
