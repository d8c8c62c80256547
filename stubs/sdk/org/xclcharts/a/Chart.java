/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It draws with plain Canvas calls what the callers
 * set (the pie as a ring of sectors, the bars against the value axis, the title and the legend)
 * and answers which sector or bar lies under a touch; no animation, shadows, 3D or label lines.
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

    /** Starts the set-up of a new chart; the stand-in has nothing to reset. */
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

    /** Renders the chart: the title in the top padding, then the plot and its legend. */
    public void b_(Canvas canvas) {
        mChartTitle.draw(canvas, mTitle, mWidth, mPaddingTop);
        plot(canvas);
    }

    /** Draws the chart's own shapes and its legend. */
    abstract void plot(Canvas canvas);
}
