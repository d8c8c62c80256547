/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It keeps the settings and data; drawing a chart is
 * not rebuilt, so rendering draws nothing and touches hit no chart element.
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
