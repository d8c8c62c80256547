/*
 * Stand-in for the mobile-statistics SDK's StatService (the vendor SDK is not to be had). Written
 * from the project's caller (ClassroomApp). Nothing is sent anywhere: the calls only keep their
 * values.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    static String sAppKey;
    static String sAppChannel;
    static boolean sSaveChannel;
    static int sSessionTimeOut;
    static boolean sDebugOn;

    private StatService() {
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
        sAppChannel = channel;
        sSaveChannel = saveChannel;
    }

    public static void setSessionTimeOut(int seconds) {
        sSessionTimeOut = seconds;
    }

    public static void setDebugOn(boolean debugOn) {
        sDebugOn = debugOn;
    }
}
