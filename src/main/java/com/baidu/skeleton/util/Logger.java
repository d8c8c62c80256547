package com.baidu.skeleton.util;

import android.util.Log;

/**
 * Debug log lines of the classroom screens.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message == null ? "" : message);
    }
}
