/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It keeps the settings and data; drawing a chart is
 * not rebuilt, so rendering draws nothing and touches hit no chart element.
 */
package org.xclcharts.a;

import android.graphics.Paint;

import org.xclcharts.b.d;

/** The value axis of a bar chart. */
public class DataAxis {

    private double mMin;
    private double mMax;
    private double mStep;
    private boolean mHideTicks;
    private d mLabelFormatter;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void a(double min) {
        mMin = min;
    }

    public void b(double max) {
        mMax = max;
    }

    public void c(double step) {
        mStep = step;
    }

    /** Hides the tick marks. */
    public void a() {
        mHideTicks = true;
    }

    /** Paint of the axis line. */
    public Paint f() {
        return mLinePaint;
    }

    public void a(d labelFormatter) {
        mLabelFormatter = labelFormatter;
    }
}
