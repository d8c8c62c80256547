/*
 * Classifies the active connection as none, Wi-Fi or mobile and wraps the code in a NetType value
 * object.
 */
package com.evrira.doyao.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on.
 */
public class NetStateUtil {
    public static final int CONN_NONE = 0;
    public static final int CONN_WIFI = 1;
    public static final int CONN_MOBILE = 2;

    public static NetType getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // No active network, or one not yet connected, reports CONN_NONE.
        if (info == null || !info.isConnected()) {
            return new NetType(CONN_NONE);
        }
        // Ethernet is reported as Wi-Fi; any other connected type, such as Bluetooth or VPN,
        // counts as mobile.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return new NetType(CONN_WIFI);
        }
        return new NetType(CONN_MOBILE);
    }

    /**
     * Holds one of the CONN_ codes, although the constructor accepts any int.
     */
    public static class NetType {
        private final int connType;

        public NetType(int connType) {
            this.connType = connType;
        }

        /**
         * 0 no network, 1 Wi-Fi, 2 mobile network
         */
        public int getConnType() {
            return connType;
        }
    }
}
