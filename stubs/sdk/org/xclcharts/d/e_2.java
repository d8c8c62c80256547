/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It draws with plain Canvas calls what the callers
 * set (the pie as a ring of sectors, the bars against the value axis, the title and the legend)
 * and answers which sector or bar lies under a touch; no animation, shadows, 3D or label lines.
 */
package org.xclcharts.d;

/** Setting values. */
public class e_2 {

    private e_2() {
    }

    /** Vertical alignment. */
    public enum aa { BOTTOM }

    /** Bar fill style. */
    public enum f { FILL }

    /** Bar direction. */
    public enum i { HORIZONTAL }

    /** Horizontal alignment. */
    public enum m { LEFT, RIGHT }

    /** Legend layout. */
    public enum s { COLUMN }

    /** Slice label style. */
    public enum x { HIDE }
}
