/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It keeps the settings and data; drawing a chart is
 * not rebuilt, so rendering draws nothing and touches hit no chart element.
 */
package org.xclcharts.a;

import android.graphics.Paint;

/** The label axis of a bar chart. */
public class CategoryAxis {

    private float mLabelRotation;
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void a(float labelRotation) {
        mLabelRotation = labelRotation;
    }

    /** Paint of the labels. */
    public Paint f() {
        return mLabelPaint;
    }

    /** Paint of the axis line. */
    public Paint d() {
        return mLinePaint;
    }

    /** Paint of the tick marks. */
    public Paint e() {
        return mTickPaint;
    }
}
