/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It keeps the settings and data; drawing a chart is
 * not rebuilt, so rendering draws nothing and touches hit no chart element.
 */
package org.xclcharts.a;

import android.graphics.Paint;

import org.xclcharts.d.e_2;

import java.util.ArrayList;

/** A pie chart. */
public class d extends Chart {

    private ArrayList<?> mData;
    private e_2.x mLabelStyle;
    private boolean mClickable;
    private float mInnerRadiusRatio;
    private float mStartAngle;
    private float mPieLeft;
    private float mPieTop;
    private float mPieDiameter;
    private boolean mBorderShown;
    private boolean mSelectedOffsetShown = true;
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** The slices, each an {@link e}. */
    public void a(ArrayList<?> data) {
        mData = data;
    }

    public void a(e_2.x labelStyle) {
        mLabelStyle = labelStyle;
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

    /** Shows the slice borders. */
    public void A() {
        mBorderShown = true;
    }

    /** Draws a selected slice in place, without moving it out. */
    public void C() {
        mSelectedOffsetShown = false;
    }

    /** Paint of the slice borders. */
    public Paint e() {
        return mBorderPaint;
    }

    /** Rotation of the first slice, in degrees. */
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

    /** The slice at x, y, or null; nothing is drawn here, so there is none. */
    public org.xclcharts.c.a.a_2 a(float x, float y) {
        return null;
    }
}
