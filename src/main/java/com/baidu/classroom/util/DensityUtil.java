package com.baidu.classroom.util;

import android.content.Context;

/**
 * Screen density helpers.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    /** The screen's density scale, e.g. 2.0 on an xhdpi screen. */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
