/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It draws with plain Canvas calls what the callers
 * set (the pie as a ring of sectors, the bars against the value axis, the title and the legend)
 * and answers which sector or bar lies under a touch; no animation, shadows, 3D or label lines.
 */
package org.xclcharts.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.b.d;

import java.text.DecimalFormat;

/** The value axis of a bar chart, along the bottom of the plot, minimum at the left. */
public class DataAxis {

    double mMin;
    double mMax;
    private double mStep;
    private d mLabelFormatter;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void a(double min) {
        mMin = min;
    }

    public void b(double max) {
        mMax = max;
    }

    /** Distance between two labels. */
    public void c(double step) {
        mStep = step;
    }

    /** Hides the tick marks; the stand-in draws none on this axis. */
    public void a() {
    }

    /** Paint of the axis line. */
    public Paint f() {
        return mLinePaint;
    }

    public void a(d labelFormatter) {
        mLabelFormatter = labelFormatter;
    }

    /** Where value lies across the plot, the axis range clamped to its left and right. */
    float x(RectF plot, double value) {
        double share = (Math.min(Math.max(value, mMin), mMax) - mMin) / (mMax - mMin);
        return plot.left + (float) share * plot.width();
    }

    /** The line under the plot and, under it, a label at each step from the minimum to the maximum. */
    void draw(Canvas canvas, RectF plot) {
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, mLinePaint);
        float baseline = plot.bottom - mLabelPaint.ascent();
        for (double value = mMin; mStep > 0 && value <= mMax; value += mStep) {
            String label = new DecimalFormat("0.##").format(value);
            label = mLabelFormatter == null ? label : mLabelFormatter.a(label);
            canvas.drawText(label, x(plot, value) - mLabelPaint.measureText(label) / 2, baseline, mLabelPaint);
        }
    }
}
