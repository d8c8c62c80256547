/*
 * Shows header and footer views inside a GridView by wrapping the caller's adapter. WrapAdapter
 * lays out positions as one full row of cells per header, then the items padded to whole rows,
 * then one row per footer. The first cell of each header or footer row holds the view in a
 * FullWidthLayout measured across the grid. The rest of that row, and any gap after the last item,
 * are invisible FillerViews sized from the row's first cell. Adding a header or footer, removing a
 * footer, or any change in the wrapped adapter notifies the wrapper so the grid recounts its
 * cells.
 */
package com.baidu.classroom.pullrefresh.extas;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header and footer views, each one a row of its own across all columns, before
 * and after the adapter's items. Item positions handed to listeners count the header cells.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Header views in the order added; header i fills row i, so fixedView picks it with position /
     * columns.
     */
    private final List<View> mHeaders = new ArrayList<View>();
    private final List<View> mFooters = new ArrayList<View>();
    /**
     * The grid's adapter is this single wrapper, because setAdapter only swaps what it wraps.
     */
    private final WrapAdapter mWrapAdapter = new WrapAdapter();

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view is not attached here; getView wraps it later. Notifying makes the grid recount,
     * shifting every item position by one row of cells.
     */
    public void addHeaderView(View v) {
        mHeaders.add(v);
        mWrapAdapter.notifyDataSetChanged();
    }

    public void addFooterView(View v) {
        mFooters.add(v);
        mWrapAdapter.notifyDataSetChanged();
    }

    /**
     * Notifies only when the view was in the list; an unknown view leaves the grid untouched and
     * returns false.
     */
    public boolean removeFooterView(View v) {
        boolean removed = mFooters.remove(v);
        if (removed) {
            mWrapAdapter.notifyDataSetChanged();
        }
        return removed;
    }

    public int getFooterViewsCount() {
        return mFooters.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The caller's adapter goes into the wrapper before the grid sees the wrapper, so the
        // first count the grid reads already includes it. A null adapter leaves only header,
        // footer and filler cells.
        mWrapAdapter.setAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    /**
     * A non-positive column count is treated as one column, so the row arithmetic in WrapAdapter
     * never divides by zero.
     */
    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /** Holds a header or footer and measures it across the whole grid. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The grid's measured width less its padding and this container's padding. For
            // example, a 1080 px grid padded 16 px on each side gives an exact 1048 px, spanning
            // all columns instead of one cell. Before the grid is measured the width is not
            // positive, and the given spec is kept.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** An empty cell filling the rest of a header's or footer's row, or the last item row. */
    private static class FillerView extends View {
        View mSibling;

        FillerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Only the height comes from the row's first cell, so the filler matches that cell;
            // with no sibling found it measures zero high.
            int height = mSibling == null ? 0 : mSibling.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class WrapAdapter extends BaseAdapter implements WrapperListAdapter {
        private ListAdapter mAdapter;
        /**
         * Forwards the wrapped adapter's changes to the grid, which observes only the wrapper.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        void setAdapter(ListAdapter adapter) {
            // Unregistering the old adapter first stops its later changes from refreshing the grid
            // once it has been replaced.
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mObserver);
            }
            mAdapter = adapter;
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(mObserver);
            }
            notifyDataSetChanged();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        private int dataCount() {
            return mAdapter == null ? 0 : mAdapter.getCount();
        }

        private int headerCells() {
            return mHeaders.size() * columns();
        }

        /** Item cells rounded up to whole rows. */
        private int dataCells() {
            int cols = columns();
            // Rounds up with integer division: for example, 7 items in 3 columns give (7 + 2) / 3
            // * 3 = 9 cells, two of them fillers.
            return (dataCount() + cols - 1) / cols * cols;
        }

        @Override
        public int getCount() {
            // Example with 3 columns, one header, 7 items and one footer: 3 + 9 + 3 = 15 cells.
            // The header sits at 0, items at 3 to 9, the footer at 12, and fillers at 1, 2, 10,
            // 11, 13 and 14.
            return headerCells() + dataCells() + mFooters.size() * columns();
        }

        /** The item's position in the wrapped adapter, or -1 for a header, footer or filler cell. */
        private int dataPosition(int position) {
            int p = position - headerCells();
            // Header cells give a negative p, and the filler and footer cells after the items give
            // p >= dataCount; both map to -1. In the example above, position 10 gives p = 7, so
            // -1.
            return p >= 0 && p < dataCount() ? p : -1;
        }

        @Override
        public Object getItem(int position) {
            int p = dataPosition(position);
            return p < 0 ? null : mAdapter.getItem(p);
        }

        @Override
        public long getItemId(int position) {
            int p = dataPosition(position);
            return p < 0 ? -1 : mAdapter.getItemId(p);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter != null && mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the grid ask isEnabled per position, so header, footer and
            // filler cells are treated as disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = dataPosition(position);
            return p >= 0 && mAdapter.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            // The wrapped adapter's types come first and two more are added. Fillers take the last
            // one, so a recycled filler is only handed back for another filler cell.
            return (mAdapter == null ? 1 : mAdapter.getViewTypeCount()) + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int p = dataPosition(position);
            if (p >= 0) {
                return mAdapter.getItemViewType(p);
            }
            // Full-width views are never recycled; fillers are.
            return fixedView(position) != null && position % columns() == 0
                    ? IGNORE_ITEM_VIEW_TYPE : getViewTypeCount() - 1;
        }

        /** The header or footer whose row holds this cell, or null for an item row. */
        private View fixedView(int position) {
            int cols = columns();
            if (position < headerCells()) {
                // Header rows come first, so the row index is position / cols; for example,
                // position 2 with 3 columns is header 0.
                return mHeaders.get(position / cols);
            }
            int f = position - headerCells() - dataCells();
            // A negative f means an item row. In the example, position 14 gives f = 14 - 3 - 9 =
            // 2, and 2 / 3 selects footer 0.
            return f >= 0 ? mFooters.get(f / cols) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = dataPosition(position);
            if (p >= 0) {
                return mAdapter.getView(p, convertView, parent);
            }
            View fixed = fixedView(position);
            if (fixed != null && position % columns() == 0) {
                // A view can have only one parent, so the header or footer is taken out of its
                // previous container first. Full-width cells are never recycled, so a new
                // container is built on every call.
                if (fixed.getParent() instanceof ViewGroup) {
                    ((ViewGroup) fixed.getParent()).removeView(fixed);
                }
                FullWidthLayout container = new FullWidthLayout(parent.getContext());
                container.addView(fixed);
                return container;
            }
            // A recycled view is reused only when it is already a filler.
            FillerView filler = convertView instanceof FillerView ? (FillerView) convertView
                    : new FillerView(parent.getContext());
            // A filler takes the height of the first cell of its row.
            int rowStart = position - position % columns();
            // For a header or footer row, the first cell is the container the fixed view now sits
            // in. For the last item row, the first cell is looked up among the grid's on-screen
            // children.
            View first = fixed != null ? (View) fixed.getParent() : null;
            // rowStart < position skips the row's first cell itself. The index turns the adapter
            // position into a child index; a row start that is off screen leaves the sibling null,
            // so the filler measures zero high.
            if (first == null && rowStart < position && parent.getChildCount() > 0) {
                int index = rowStart - ((GridView) parent).getFirstVisiblePosition();
                first = index >= 0 && index < parent.getChildCount() ? parent.getChildAt(index) : null;
            }
            filler.mSibling = first;
            // INVISIBLE keeps the filler taking up its space while drawing nothing.
            filler.setVisibility(View.INVISIBLE);
            return filler;
        }
    }
}
