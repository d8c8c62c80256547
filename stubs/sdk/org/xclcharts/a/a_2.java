/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It keeps the settings and data; drawing a chart is
 * not rebuilt, so rendering draws nothing and touches hit no chart element.
 */
package org.xclcharts.a;

import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.b.c;
import org.xclcharts.d.e_2;

import java.util.List;

/** A bar chart. */
public class a_2 extends Chart {

    private List<?> mData;
    private List<String> mLabels;
    private e_2.i mDirection;
    private c mItemLabelFormatter;
    private RectF mFocusRect;
    private boolean mCategoryLinesHidden;
    private final DataAxis mDataAxis = new DataAxis();
    private final CategoryAxis mCategoryAxis = new CategoryAxis();
    private final BarStyle mBarStyle = new BarStyle();
    private final PlotArea mPlotArea = new PlotArea();
    private final Paint mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The data series, each a {@link b}. */
    public void b(List<?> data) {
        mData = data;
    }

    /** The category labels. */
    public void a(List<String> labels) {
        mLabels = labels;
    }

    public DataAxis m() {
        return mDataAxis;
    }

    public CategoryAxis n() {
        return mCategoryAxis;
    }

    public void a(e_2.i direction) {
        mDirection = direction;
    }

    public BarStyle b() {
        return mBarStyle;
    }

    /** Hides the grid lines of the categories. */
    public void c() {
        mCategoryLinesHidden = true;
    }

    public void a(c itemLabelFormatter) {
        mItemLabelFormatter = itemLabelFormatter;
    }

    public PlotArea z() {
        return mPlotArea;
    }

    /** The bar at x, y, or null; nothing is drawn here, so there is none. */
    public org.xclcharts.c.a.b a(float x, float y) {
        return null;
    }

    /** Marks a bar's rectangle as the focus. */
    public void a(RectF focusRect) {
        mFocusRect = focusRect;
    }

    /** Paint of the focus mark. */
    public Paint E() {
        return mFocusPaint;
    }
}
