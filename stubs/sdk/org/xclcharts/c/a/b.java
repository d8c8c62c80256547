/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It draws with plain Canvas calls what the callers
 * set (the pie as a ring of sectors, the bars against the value axis, the title and the legend)
 * and answers which sector or bar lies under a touch; no animation, shadows, 3D or label lines.
 */
package org.xclcharts.c.a;

import android.graphics.RectF;

/** A touched bar. */
public class b {

    private final int mSeries;
    private final int mValue;
    private final String mInfo;
    private final RectF mRect;

    public b(int series, int value, String info, RectF rect) {
        mSeries = series;
        mValue = value;
        mInfo = info;
        mRect = rect;
    }

    /** Description of the bar. */
    public String a() {
        return mInfo;
    }

    /** The bar's rectangle. */
    public RectF b() {
        return mRect;
    }

    /** Index of the data series. */
    public int g() {
        return mSeries;
    }

    /** Index of the value within the series. */
    public int h() {
        return mValue;
    }
}
