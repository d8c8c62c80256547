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

import org.xclcharts.b.c;
import org.xclcharts.d.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar chart with its bars lying level: the categories stacked down the plot (the area inside the
 * padding), in each the series' bars one under the other, each as long as its value on the value
 * axis.
 */
public class a_2 extends Chart {

    private List<b> mData = new ArrayList<b>();
    private List<String> mLabels = new ArrayList<String>();
    private c mItemLabelFormatter;
    private RectF mFocusRect;
    private final DataAxis mDataAxis = new DataAxis();
    private final CategoryAxis mCategoryAxis = new CategoryAxis();
    private final BarStyle mBarStyle = new BarStyle();
    private final PlotArea mPlotArea = new PlotArea();
    private final Paint mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint();

    /** The data series. */
    public void b(List<b> data) {
        mData = data;
    }

    /** The category labels. */
    public void a(List<String> labels) {
        mLabels = labels;
    }

    public DataAxis m() {
        return mDataAxis;
    }

    public CategoryAxis n() {
        return mCategoryAxis;
    }

    /** Bar direction; the stand-in lays the bars level. */
    public void a(e_2.i direction) {
    }

    public BarStyle b() {
        return mBarStyle;
    }

    /** Hides the grid lines of the categories; the stand-in draws none. */
    public void c() {
    }

    public void a(c itemLabelFormatter) {
        mItemLabelFormatter = itemLabelFormatter;
    }

    public PlotArea z() {
        return mPlotArea;
    }

    @Override
    void plot(Canvas canvas) {
        List<String> keys = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        Paint labelPaint = mBarStyle.mLabelPaint;
        for (int series = 0; series < mData.size(); series++) {
            b data = mData.get(series);
            mBarPaint.setColor(data.mColor);
            for (int i = 0; i < data.b().size(); i++) {
                RectF bar = bar(series, i);
                canvas.drawRect(bar, mBarPaint);
                if (mBarStyle.mShowLabels) {
                    Double value = data.b().get(i);
                    String label = mItemLabelFormatter == null ? String.valueOf(value) : mItemLabelFormatter.a(value);
                    canvas.drawText(label, bar.right + labelPaint.getTextSize() / 4,
                            bar.centerY() - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);
                }
            }
            keys.add(data.c());
            colors.add(data.mColor);
        }
        mCategoryAxis.draw(canvas, plot(), mLabels);
        mDataAxis.draw(canvas, plot());
        if (mFocusRect != null) {
            canvas.drawRect(mFocusRect, mFocusPaint);
        }
        F().draw(canvas, mWidth, mHeight, keys, colors);
    }

    /** The bar at x, y, or null. */
    public org.xclcharts.c.a.b a(float x, float y) {
        for (int series = 0; series < mData.size(); series++) {
            for (int i = 0; i < mData.get(series).b().size(); i++) {
                RectF bar = bar(series, i);
                if (bar.contains(x, y)) {
                    return new org.xclcharts.c.a.b(series, i, mLabels.get(i), bar);
                }
            }
        }
        return null;
    }

    /** Marks a bar's rectangle as the focus. */
    public void a(RectF focusRect) {
        mFocusRect = focusRect;
    }

    /** Paint of the focus mark. */
    public Paint E() {
        return mFocusPaint;
    }

    private RectF plot() {
        return new RectF(mPaddingLeft, mPaddingTop, mWidth - mPaddingRight, mHeight - mPaddingBottom);
    }

    /** The bar of a series' value in category i: in the category's band, after the series before it. */
    private RectF bar(int series, int i) {
        RectF plot = plot();
        float band = plot.height() / mLabels.size();
        float thickness = band * (1 - mBarStyle.mInnerMargin) / mData.size();
        float top = plot.top + i * band + band * mBarStyle.mInnerMargin / 2 + series * thickness;
        return new RectF(plot.left, top, mDataAxis.x(plot, mData.get(series).b().get(i)), top + thickness);
    }
}
