/*
 * Stand-in for the account sign-in SDK's account manager (the vendor SDK is not to be had). Written
 * from the project's callers. It keeps the signed-in account (the session) on the device in the
 * shared preferences file "sapi_stub_session", so a sign-in lasts until logout, as a session of
 * the real service would. No account is checked against any server.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.content.SharedPreferences;

public class SapiAccountManager {

    static final String PREFS_NAME = "sapi_stub_session";
    private static final String KEY_UID = "uid";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_TOKEN = "token";

    /** Another app shared its signed-in account silently. */
    public interface SilentShareListener {
        void onSilentShare();
    }

    /** An account shared by another app was received. */
    public interface ReceiveShareListener {
        void onReceiveShare();
    }

    private static SapiAccountManager sInstance;
    private static SilentShareListener sSilentShareListener;
    private static ReceiveShareListener sReceiveShareListener;

    private SapiConfiguration mConfiguration;
    private SapiAccount mSession;

    private SapiAccountManager() {
    }

    public static synchronized SapiAccountManager getInstance() {
        if (sInstance == null) {
            sInstance = new SapiAccountManager();
        }
        return sInstance;
    }

    public static void registerSilentShareListener(SilentShareListener listener) {
        sSilentShareListener = listener;
    }

    public static void unregisterSilentShareListener() {
        sSilentShareListener = null;
    }

    public static void registerReceiveShareListener(ReceiveShareListener listener) {
        sReceiveShareListener = listener;
    }

    /** Keeps the configuration and reads back the session kept on the device. */
    public synchronized void init(SapiConfiguration configuration) {
        mConfiguration = configuration;
        mSession = null;
        SharedPreferences sp = prefs();
        if (sp != null && sp.contains(KEY_UID)) {
            SapiAccount account = new SapiAccount();
            account.uid = sp.getString(KEY_UID, null);
            account.username = sp.getString(KEY_USERNAME, null);
            account.token = sp.getString(KEY_TOKEN, null);
            mSession = account;
        }
    }

    /** The signed-in account, or null. */
    public synchronized SapiAccount getSession() {
        return mSession;
    }

    public synchronized boolean isLogin() {
        return mSession != null;
    }

    public synchronized void logout() {
        mSession = null;
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().clear().commit();
        }
    }

    /** Makes account the session; called by SapiWebView when its form signs in. */
    synchronized void setSession(SapiAccount account) {
        mSession = account;
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit()
                    .putString(KEY_UID, account.uid)
                    .putString(KEY_USERNAME, account.username)
                    .putString(KEY_TOKEN, account.token)
                    .commit();
        }
    }

    private SharedPreferences prefs() {
        if (mConfiguration == null || mConfiguration.context == null) {
            return null;
        }
        return mConfiguration.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
