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

    /** Draws the title, when there is one, centred between the margins and in the band's middle. */
    void draw(Canvas canvas, String title, float width, float band) {
        if (title == null) {
            return;
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float x = (mLeftMargin + width - mRightMargin - mPaint.measureText(title)) / 2;
        canvas.drawText(title, x, (band - fm.ascent - fm.descent) / 2, mPaint);
    }
}
