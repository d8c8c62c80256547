package com.baidu.classroom.time;

/**
 * The time the classroom requests send as {@code access_time}: epoch seconds, so every page of
 * one refresh is asked for against the same moment.
 */
public class ServerClock {

    public static final ServerClock instance = new ServerClock();

    public long getTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static long now() {
        return instance.getTime();
    }

    public static long currentTime() {
        return instance.getTime();
    }
}
