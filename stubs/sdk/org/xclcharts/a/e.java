/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It keeps the settings and data; drawing a chart is
 * not rebuilt, so rendering draws nothing and touches hit no chart element.
 */
package org.xclcharts.a;

/** One slice of a pie chart. */
public class e {

    private final String mLabel;
    private final String mText;
    private final float mPercent;
    private final int mCount;
    private final int mColor;
    private boolean mSelected;

    public e(String label, String text, float percent, int count, int color) {
        mLabel = label;
        mText = text;
        mPercent = percent;
        mCount = count;
        mColor = color;
    }

    public void a(boolean selected) {
        mSelected = selected;
    }

    /** Whether the slice is selected. */
    public boolean e() {
        return mSelected;
    }
}
