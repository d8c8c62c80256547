/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It draws with plain Canvas calls what the callers
 * set (the pie as a ring of sectors, the bars against the value axis, the title and the legend)
 * and answers which sector or bar lies under a touch; no animation, shadows, 3D or label lines.
 */
package org.xclcharts.a;

import android.graphics.Paint;

import org.xclcharts.d.e_2;

/** How the bars of a bar chart look. */
public class BarStyle {

    boolean mShowLabels;
    float mInnerMargin;
    final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Whether each bar's value is written at its end. */
    public void a(boolean showLabels) {
        mShowLabels = showLabels;
    }

    /** Space left free in each category, as a share of it, half before its bars and half after. */
    public void a(float innerMargin) {
        mInnerMargin = innerMargin;
    }

    /** Bar style; the stand-in fills the bars. */
    public void a(e_2.f style) {
    }

    /** Paint of the value labels. */
    public Paint f() {
        return mLabelPaint;
    }
}
