/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It draws with plain Canvas calls what the callers
 * set (the pie as a ring of sectors, the bars against the value axis, the title and the legend)
 * and answers which sector or bar lies under a touch; no animation, shadows, 3D or label lines.
 */
package org.xclcharts.a;

/** One slice of a pie chart: its legend label, its share in per cent and its colour. */
public class e {

    final String mLabel;
    final float mPercent;
    final int mColor;
    boolean mSelected;

    /** The text and the count are not drawn: the callers hide the slice labels. */
    public e(String label, String text, float percent, int count, int color) {
        mLabel = label;
        mPercent = percent;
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
