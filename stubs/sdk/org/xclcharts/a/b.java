/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It keeps the settings and data; drawing a chart is
 * not rebuilt, so rendering draws nothing and touches hit no chart element.
 */
package org.xclcharts.a;

import java.util.List;

/** One data series of a bar chart. */
public class b {

    private final String mKey;
    private final List<Double> mValues;
    private final Integer mColor;

    public b(String key, List<Double> values, Integer color) {
        mKey = key;
        mValues = values;
        mColor = color;
    }

    public List<Double> b() {
        return mValues;
    }

    /** The series' name. */
    public String c() {
        return mKey;
    }
}
