/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It keeps the settings and data; drawing a chart is
 * not rebuilt, so rendering draws nothing and touches hit no chart element.
 */
package org.xclcharts.a;

import android.graphics.Paint;

/** The title of a chart. */
public class ChartTitle {

    private float mLeftMargin;
    private float mRightMargin;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void a(float leftMargin) {
        mLeftMargin = leftMargin;
    }

    public void b(float rightMargin) {
        mRightMargin = rightMargin;
    }

    /** Paint of the title text. */
    public Paint e() {
        return mPaint;
    }
}
