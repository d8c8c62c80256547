/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It keeps the settings and data; drawing a chart is
 * not rebuilt, so rendering draws nothing and touches hit no chart element.
 */
package org.xclcharts.a;

import android.graphics.Canvas;

import org.xclcharts.d.e.m;

/** What the bar and pie charts share: size, padding, title and legend. */
public abstract class Chart {

    protected int mWidth;
    protected int mHeight;
    protected float mPaddingLeft;
    protected float mPaddingTop;
    protected float mPaddingRight;
    protected float mPaddingBottom;
    protected String mTitle;
    private final ChartTitle mChartTitle = new ChartTitle();
    private final m mLegend = new m();

    /** Starts the set-up of a new chart. */
    public void W() {
    }

    /** Padding around the plot area. */
    public void b(float left, float top, float right, float bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    /** The chart's size. */
    public void g(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void a(String title) {
        mTitle = title;
    }

    public ChartTitle I() {
        return mChartTitle;
    }

    public m F() {
        return mLegend;
    }

    /** Renders the chart; the stand-in draws nothing. */
    public void b_(Canvas canvas) {
    }
}
