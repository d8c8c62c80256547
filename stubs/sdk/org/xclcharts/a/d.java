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

import org.xclcharts.d.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie chart: each slice a sector of its share of the full turn, clockwise from the start angle,
 * inside a circle of the given place; a ring when the inner circle is set.
 */
public class d extends Chart {

    /** How far a selected slice is set apart, as a share of the radius. */
    private static final float APART = 0.1f;

    private List<e> mData = new ArrayList<e>();
    private boolean mClickable;
    private float mInnerRadiusRatio;
    private float mStartAngle;
    private float mPieLeft;
    private float mPieTop;
    private float mPieDiameter;
    private boolean mBorderShown;
    private boolean mSelectedApart;
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    {
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    /** The slices. */
    public void a(ArrayList<e> data) {
        mData = data;
    }

    /** Slice label style; the stand-in draws no slice labels. */
    public void a(e_2.x labelStyle) {
    }

    /** Paint of the slice labels. */
    public Paint k() {
        return mLabelPaint;
    }

    /** Whether slices answer touches. */
    public void a(boolean clickable) {
        mClickable = clickable;
    }

    public boolean B() {
        return mClickable;
    }

    /** Paint of the inner circle (ring chart). */
    public Paint c() {
        return mInnerPaint;
    }

    /** Inner radius as a share of the outer one. */
    public void a(float innerRadiusRatio) {
        mInnerRadiusRatio = innerRadiusRatio;
    }

    /** Outlines the slices. */
    public void A() {
        mBorderShown = true;
    }

    /** Sets a selected slice apart, moved out from the centre along its middle. */
    public void C() {
        mSelectedApart = true;
    }

    /** Paint of the slice borders. */
    public Paint e() {
        return mBorderPaint;
    }

    /** Rotation of the first slice, in degrees clockwise from three o'clock. */
    public void b(float startAngle) {
        mStartAngle = startAngle;
    }

    /** Where the pie stands: its left, top and diameter. */
    public void a(float left, float top, float diameter) {
        mPieLeft = left;
        mPieTop = top;
        mPieDiameter = diameter;
    }

    /** Whether x, y lies within the chart. */
    public boolean d(float x, float y) {
        return x >= 0 && y >= 0 && x <= mWidth && y <= mHeight;
    }

    @Override
    void plot(Canvas canvas) {
        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        float angle = mStartAngle;
        for (e slice : mData) {
            RectF oval = oval(slice, angle);
            mSlicePaint.setColor(slice.mColor);
            canvas.drawArc(oval, angle, sweep(slice), true, mSlicePaint);
            if (mBorderShown) {
                canvas.drawArc(oval, angle, sweep(slice), true, mBorderPaint);
            }
            angle += sweep(slice);
            labels.add(slice.mLabel);
            colors.add(slice.mColor);
        }
        if (mInnerRadiusRatio > 0) {
            float radius = mPieDiameter / 2;
            canvas.drawCircle(mPieLeft + radius, mPieTop + radius, radius * mInnerRadiusRatio, mInnerPaint);
        }
        F().draw(canvas, mWidth, mHeight, labels, colors);
    }

    /** The slice at x, y (on its sector, off the inner circle), or null. */
    public org.xclcharts.c.a.a_2 a(float x, float y) {
        float angle = mStartAngle;
        for (int i = 0; i < mData.size(); i++) {
            e slice = mData.get(i);
            RectF oval = oval(slice, angle);
            double distance = Math.hypot(x - oval.centerX(), y - oval.centerY());
            double from = Math.toDegrees(Math.atan2(y - oval.centerY(), x - oval.centerX())) - angle;
            if (distance <= oval.width() / 2 && distance >= oval.width() / 2 * mInnerRadiusRatio
                    && (from % 360 + 360) % 360 < sweep(slice)) {
                return new org.xclcharts.c.a.a_2(i);
            }
            angle += sweep(slice);
        }
        return null;
    }

    private static float sweep(e slice) {
        return slice.mPercent * 3.6f;
    }

    /** The circle a slice starting at angle is drawn in: the pie's, moved out when it is set apart. */
    private RectF oval(e slice, float angle) {
        RectF oval = new RectF(mPieLeft, mPieTop, mPieLeft + mPieDiameter, mPieTop + mPieDiameter);
        if (mSelectedApart && slice.mSelected) {
            double middle = Math.toRadians(angle + sweep(slice) / 2);
            float shift = mPieDiameter / 2 * APART;
            oval.offset((float) Math.cos(middle) * shift, (float) Math.sin(middle) * shift);
        }
        return oval;
    }
}
