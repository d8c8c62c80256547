/*
 * Formats dates with fixed patterns and turns second counts into Chinese hour, minute and second
 * text. Each call builds a new SimpleDateFormat, so callers on different threads share no
 * formatter.
 */
package com.baidu.skeleton.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and durations as the classroom screens print them.
 */
public class DateFormatter {

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    public static String format(Date date) {
        return formatDateTime(date);
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * A duration in seconds, e.g. 3725 as "1小时2分5秒" and 65 as "1分5秒".
     */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        // Minutes within the hour: 3725 % 3600 = 125, and 125 / 60 = 2.
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append("小时");
        }
        // Minutes are written whenever hours are, even as zero: 3605 gives "1小时0分5秒", while 5
        // gives only "5秒".
        if (hours > 0 || minutes > 0) {
            text.append(minutes).append("分");
        }
        text.append(secs).append("秒");
        return text.toString();
    }
}
