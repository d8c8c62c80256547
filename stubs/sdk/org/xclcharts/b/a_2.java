/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It draws with plain Canvas calls what the callers
 * set (the pie as a ring of sectors, the bars against the value axis, the title and the legend)
 * and answers which sector or bar lies under a touch; no animation, shadows, 3D or label lines.
 */
package org.xclcharts.b;

import android.content.Context;

/** Size conversion. */
public class a_2 {

    private a_2() {
    }

    /** dp to pixels for the context's screen, rounded. */
    public static int a(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
