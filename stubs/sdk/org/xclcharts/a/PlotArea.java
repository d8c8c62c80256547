/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It draws with plain Canvas calls what the callers
 * set (the pie as a ring of sectors, the bars against the value axis, the title and the legend)
 * and answers which sector or bar lies under a touch; no animation, shadows, 3D or label lines.
 */
package org.xclcharts.a;

/** The area the bars are plotted in. */
public class PlotArea {

    /** Extra space in the plot area; the stand-in plots in the padding the chart is given. */
    public void a(float extraSpace) {
    }
}
