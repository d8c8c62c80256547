/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It draws with plain Canvas calls what the callers
 * set (the pie as a ring of sectors, the bars against the value axis, the title and the legend)
 * and answers which sector or bar lies under a touch; no animation, shadows, 3D or label lines.
 */
package org.xclcharts.c.a;

/** A touched pie slice. */
public class a_2 {

    private final int mIndex;

    public a_2(int index) {
        mIndex = index;
    }

    /** Index of the slice in the chart's data list. */
    public int g() {
        return mIndex;
    }
}
