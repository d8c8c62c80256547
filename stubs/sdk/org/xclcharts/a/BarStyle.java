/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It keeps the settings and data; drawing a chart is
 * not rebuilt, so rendering draws nothing and touches hit no chart element.
 */
package org.xclcharts.a;

import android.graphics.Paint;

import org.xclcharts.d.e_2;

/** How the bars of a bar chart look. */
public class BarStyle {

    private boolean mShowLabels;
    private float mInnerMargin;
    private e_2.f mStyle;
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void a(boolean showLabels) {
        mShowLabels = showLabels;
    }

    public void a(float innerMargin) {
        mInnerMargin = innerMargin;
    }

    public void a(e_2.f style) {
        mStyle = style;
    }

    /** Paint of the value labels. */
    public Paint f() {
        return mLabelPaint;
    }
}
