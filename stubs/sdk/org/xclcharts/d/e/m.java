/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It keeps the settings and data; drawing a chart is
 * not rebuilt, so rendering draws nothing and touches hit no chart element.
 */
package org.xclcharts.d.e;

import android.graphics.Paint;

import org.xclcharts.d.e_2;

/** A chart's legend. */
public class m {

    private boolean mShown;
    private boolean mShowBox;
    private boolean mShowBackground = true;
    private boolean mShowBorder = true;
    private float mOffsetX;
    private float mOffsetY;
    private float mRowSpacing;
    private float mColSpacing;
    private e_2.s mLayout;
    private e_2.m mHorizontalAlign;
    private e_2.aa mVerticalAlign;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Shows the legend. */
    public void a() {
        mShown = true;
    }

    /** Shows or hides the legend box. */
    public void a(boolean showBox) {
        mShowBox = showBox;
    }

    public void a(float colSpacing) {
        mColSpacing = colSpacing;
    }

    public void b(float rowSpacing) {
        mRowSpacing = rowSpacing;
    }

    public void c(float offsetX) {
        mOffsetX = offsetX;
    }

    public void d(float offsetY) {
        mOffsetY = offsetY;
    }

    public void a(e_2.s layout) {
        mLayout = layout;
    }

    public void a(e_2.m align) {
        mHorizontalAlign = align;
    }

    public void a(e_2.aa align) {
        mVerticalAlign = align;
    }

    /** Hides the legend background. */
    public void e() {
        mShowBackground = false;
    }

    /** Hides the legend border. */
    public void d() {
        mShowBorder = false;
    }

    /** Paint of the legend text. */
    public Paint i() {
        return mTextPaint;
    }
}
