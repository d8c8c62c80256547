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

import java.util.List;

/** The label axis of a bar chart, down the left of the plot, a category a band from the top. */
public class CategoryAxis {

    private static final float TICK = 4;

    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Label rotation; the stand-in writes the labels level. */
    public void a(float labelRotation) {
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

    /** The line left of the plot and, at the middle of each category's band, a tick and the label. */
    void draw(Canvas canvas, RectF plot, List<String> labels) {
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, mLinePaint);
        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        for (int i = 0; i < labels.size(); i++) {
            float y = plot.top + (i + 0.5f) * plot.height() / labels.size();
            canvas.drawLine(plot.left - TICK, y, plot.left, y, mTickPaint);
            float x = plot.left - 2 * TICK - mLabelPaint.measureText(labels.get(i));
            canvas.drawText(labels.get(i), x, y - (fm.ascent + fm.descent) / 2, mLabelPaint);
        }
    }
}
