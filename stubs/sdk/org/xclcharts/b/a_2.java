/*
 * Stand-in for part of the XCL-Charts chart renderer (not to be had in the form the project was
 * written against). Written from the project's callers (blocks/charts/*) under the short names
 * they use, with only the members they call. It keeps the settings and data; drawing a chart is
 * not rebuilt, so rendering draws nothing and touches hit no chart element.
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
