/*
 * Keeps one process-wide wrapper around a private SharedPreferences file, which stores a single
 * boolean saying whether the speech API has been loaded. The instance is made on first request and
 * reused after that.
 */
package com.baidu.classroom.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 为SharedPreferences区分管理
 */
public class ConfigPref {

	private static final String PREFS_NAME = "config_sharedpref";
	private final static String SPEECH_API = "api";
	/**
	 * Despite the s prefix this is an instance field; it is shared only because the class hands
	 * out a single instance.
	 */
	private final SharedPreferences sSharedPreferences;
	private static ConfigPref sConfigPref = null;

	private ConfigPref(Context context) {
		// Uses the application context, so the long-lived singleton holds no reference to an
		// activity.
		sSharedPreferences = context.getApplicationContext().getSharedPreferences(
		        PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances; only the context
	 * passed on the first call is used, and later ones are ignored.
	 */
	synchronized public static ConfigPref getInstanse(Context context) {
		if (null == sConfigPref) {
			sConfigPref = new ConfigPref(context);
		}
		return sConfigPref;
	}

	public void putSpeechApiStatus(boolean b) {
		SharedPreferences.Editor editor = sSharedPreferences.edit();
		editor.putBoolean(SPEECH_API, b);
		// commit writes synchronously on the calling thread; its boolean success result is
		// dropped.
		editor.commit();
	}

	public boolean isLoadedSpeechApi() {
		// Returns false until putSpeechApiStatus has been called at least once.
		return sSharedPreferences.getBoolean(SPEECH_API, false);
	}
}
