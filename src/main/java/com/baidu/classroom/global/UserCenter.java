package com.baidu.classroom.global;

import com.baidu.classroom.config.AppPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserCenter {
    private static Date loginServerTime;
    /**
     * Server time minus device time, taken when the login server time is set.
     */
    private static long serverTimeOffset;
    /**
     * One shared format for parsing and output; Locale.US keeps the digits independent of the
     * device locale.
     */
    private static DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Stays "0" until setUserId is called.
     */
    private static String userId = "0";

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        UserCenter.userId = userId;
    }

    /**
     * On a parse failure, including null input, the stored time and preference are left unchanged
     * and the exception is only printed.
     */
    public static void setLoginServerTime(String time) {
        try {
            loginServerTime = mDateFormat.parse(time);
            serverTimeOffset = loginServerTime.getTime() - System.currentTimeMillis();
            AppPreferences.setLastLoginTime(loginServerTime.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The device clock moved by the offset taken at setLoginServerTime; the device clock itself
     * when none was set in this process.
     */
    public static Date getCurrentServerTime() {
        return new Date(System.currentTimeMillis() + serverTimeOffset);
    }

    public static String getCurrentServerTimeStr() {
        return getCurrentServerTime() == null ? null : mDateFormat.format(getCurrentServerTime());
    }

    public static Date getLoginServerTime() {
        if (loginServerTime == null) {
            loginServerTime = new Date(AppPreferences.getLastLoginTime());
        }
        return loginServerTime;
    }

    public static String getLoginServerTimeStr() {
        return mDateFormat.format(getLoginServerTime());
    }
}
