/*
 * Checks that useTime splits a count of seconds into hours, minutes and seconds, and that
 * relativeDate sorts a date by its day relative to today's midnight.
 */
package com.baidu.classroom.task;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class DateTimeHelperTest {

    @Test
    public void useTimeSplitsSecondsIntoHoursMinutesAndSeconds() {
        assertEquals("59秒", DateTimeHelper.useTime(59));
        // 125 s = 2 × 60 + 5; 3725 s = 3600 + 2 × 60 + 5.
        assertEquals("2分钟5秒", DateTimeHelper.useTime(125));
        assertEquals("1小时2分钟5秒", DateTimeHelper.useTime(3725));
    }

    @Test
    public void relativeDateBucketsByDaysFromTodaysMidnight() {
        long midnight = DateTimeHelper.getTodayZero().getTime();
        long hour = 60 * 60 * 1000L;
        assertEquals(DateTimeHelper.TODAY, DateTimeHelper.relativeDate(new Date(midnight + hour)));
        // Midnight + 34 h falls within tomorrow, which spans 24 h to 48 h after today's midnight.
        assertEquals(DateTimeHelper.TOMORROW, DateTimeHelper.relativeDate(new Date(midnight + 34 * hour)));
        assertEquals(DateTimeHelper.YESTERDAY, DateTimeHelper.relativeDate(new Date(midnight - hour)));
        // 50 h before midnight is earlier than the start of yesterday.
        assertEquals(DateTimeHelper.OLDER_DAY, DateTimeHelper.relativeDate(new Date(midnight - 50 * hour)));
    }
}
