/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It draws with plain Canvas calls what the callers
 * set (the pie as a ring of sectors, the bars against the value axis, the title and the legend)
 * and answers which sector or bar lies under a touch; no animation, shadows, 3D or label lines.
 */
package org.xclcharts.d.e;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.xclcharts.d.e_2;

import java.util.List;

/**
 * A chart's legend: a column of rows, each a square of an item's colour and its label, standing on
 * the chart's bottom moved by the offsets, at the left or right.
 */
public class m {

    private boolean mShown;
    private float mOffsetX;
    private float mOffsetY;
    private float mRowSpacing;
    private float mColSpacing;
    private e_2.m mHorizontalAlign;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKeyPaint = new Paint();

    /** Shows the legend. */
    public void a() {
        mShown = true;
    }

    /** Whether the legend is boxed; the stand-in draws no box. */
    public void a(boolean showBox) {
    }

    /** Space between an item's colour square and its label. */
    public void a(float colSpacing) {
        mColSpacing = colSpacing;
    }

    public void b(float rowSpacing) {
        mRowSpacing = rowSpacing;
    }

    /** Distance from the chart's left (left-aligned) or right (right-aligned). */
    public void c(float offsetX) {
        mOffsetX = offsetX;
    }

    /** Shift of the legend's bottom from the chart's bottom. */
    public void d(float offsetY) {
        mOffsetY = offsetY;
    }

    /** Layout; a column is the one the stand-in draws. */
    public void a(e_2.s layout) {
    }

    public void a(e_2.m align) {
        mHorizontalAlign = align;
    }

    /** Vertical alignment; the stand-in stands the legend on the bottom. */
    public void a(e_2.aa align) {
    }

    /** Hides the legend background; the stand-in draws none. */
    public void e() {
    }

    /** Hides the legend border; the stand-in draws none. */
    public void d() {
    }

    /** Paint of the legend text. */
    public Paint i() {
        return mTextPaint;
    }

    /** Draws the items, when the legend is shown, on a chart of the given size. */
    public void draw(Canvas canvas, float width, float height, List<String> labels, List<Integer> colors) {
        if (!mShown) {
            return;
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float row = fm.descent - fm.ascent;
        float textWidth = 0;
        for (String label : labels) {
            textWidth = Math.max(textWidth, mTextPaint.measureText(label));
        }
        float left = mHorizontalAlign == e_2.m.RIGHT ? width - mOffsetX - row - mColSpacing - textWidth : mOffsetX;
        float top = height + mOffsetY - labels.size() * (row + mRowSpacing) + mRowSpacing;
        for (int i = 0; i < labels.size(); i++) {
            float y = top + i * (row + mRowSpacing);
            mKeyPaint.setColor(colors.get(i));
            canvas.drawRect(left, y, left + row, y + row, mKeyPaint);
            canvas.drawText(labels.get(i), left + row + mColSpacing, y - fm.ascent, mTextPaint);
        }
    }
}
