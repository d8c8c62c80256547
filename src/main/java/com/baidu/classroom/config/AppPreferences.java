/*
 * Stores app settings and account data in one private SharedPreferences file, reached through a
 * lazily created singleton whose constructor fills the static mPreferences. Static getters read
 * mPreferences directly and return a fixed default when a key is absent, so getInstance, load or
 * getMPreferences must run first. Static setters write through the shared static mEditor, which
 * only load creates, and each one commits at once via save. The version and intro methods are
 * instance methods that open their own editor and write with apply, which does not block.
 */
package com.baidu.classroom.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrira.doyao.skeleton.Skeleton;

/**
 * Silences the lint warning about an editor obtained without commit or apply, since mEditor is
 * kept and committed later by save.
 */
@SuppressLint("CommitPrefEdits")
public class AppPreferences {

	private final static String PREFERENCE_FILE_NAME = "App_preferences";

	/**
	 * Single instance, created on the first getInstance call.
	 */
	protected static AppPreferences mAppPreferences;
	/**
	 * Set by the constructor, so it stays null until getInstance has run once.
	 */
	private static SharedPreferences mPreferences;
	/**
	 * Shared editor for every static setter; it is null until load runs, so a setter called
	 * earlier throws a NullPointerException.
	 */
	protected static SharedPreferences.Editor mEditor;

	private static final String LAST_SIGIN_TIME = "last_sigin_time";
	private static final String VIP_SCORE = "vip_score";
	private static final String VIP_GROTH = "vip_groth";
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String CURRENT_VERSION = "current_version";
	private static final String SERVER_URL = "server_url";
	private static final String ACCEPT_NOTIFIES = "accept_notifis";
	private static final String ACCEPT_MSGS = "accept_msgs";
	private static final String PUSHSERVER_URL = "pushserver_url";
	private static final String CURRENT_PHONE = "current_phone";
	private static final String CURRENT_ICON = "current_icon";
	private static final String LAST_PHONEBOOK_SACAN_TIME = "last_scan_time";
	private static final String CURRENT_JID = "current_jid";
	private static final String PHONE_IMSI = "phone_imsi";
	private static final String CURRENT_ACCOUT = "current_account";
	private static final String CURRENT_USER_NAME = "current_username";
	private static final String CURRENT_PASSWORD = "current_password";
	private static final String CURRENT_JIDPASSWORD = "current_jidpassword";
	private static final String CURRENT_PHONEPASSWORD = "current_phonepassword";
	private static final String CURRENT_UID = "current_uid";
	private static final String LAST_LOGIN_TIME = "last_login_time";
	private static final String LAST_PHONEBOOK_SACAN_INDEX = "last_scan_index";

	/**
	 * Last running app version so that we can determine an upgrade/downgrade.
	 */
	private static final String KEY_LAST_RUNNING_VERSION = "last_running_version";
	private static final String KEY_LAST_SHOWN_INTRO_VERSION = "last_shown_intro_version";

	/**
	 * Private so instances come only from getInstance; MODE_PRIVATE keeps the file readable by
	 * this app alone.
	 */
	private AppPreferences(Context context) {
		this.mPreferences = context.getSharedPreferences(PREFERENCE_FILE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance, built from the context
	 * that Skeleton.app() returns.
	 */
	public synchronized static AppPreferences getInstance() {
		if (mAppPreferences == null)
			mAppPreferences = new AppPreferences(Skeleton.app());
		return mAppPreferences;
	}

	/**
	 * Calls getInstance first, so unlike the plain getters it works before any other setup call.
	 */
	public static SharedPreferences getMPreferences() {
		getInstance();
		return mPreferences;
	}

	/**
	 * Ensures the singleton exists and creates the shared editor; the context argument is not
	 * used, and an exception is only printed, leaving mEditor unchanged.
	 */
	public static void load(Context mcontext) {
		try {
			getInstance();
			mEditor = mPreferences.edit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the stored code=name string with the current one and saves the new string when they
	 * differ. For example, code 20 and name 2.0 give 20=2.0; a stored 19=1.9 or no stored value
	 * returns true and saves 20=2.0, while a stored 20=2.0 returns false.
	 */
	public boolean updateRunningVersion(String versionName, int versionCode) {
		String versionInfo = buildRunningVersion(versionName, versionCode);
		String lastRunningVersion = mPreferences.getString(
				KEY_LAST_RUNNING_VERSION, null);
		if (TextUtils.equals(lastRunningVersion, versionInfo)) {
			//	=> 表示取得着上一次运行的版本信息，不需要重新保存（本次不是升级后首次运行）
			return false;
		}

		//	=> 表示本次是升级后首次运行
		mPreferences.edit().putString(KEY_LAST_RUNNING_VERSION, versionInfo)
				.apply();
		return true;
	}

	/**
	 * The code comes first, so a change in either the code or the name gives a different string.
	 */
	private String buildRunningVersion(String versionName, int versionCode) {
		return versionCode + "=" + versionName;
	}

	/**
	 * True only when the stored value equals the argument; with nothing stored, any non-null
	 * version gives false.
	 */
	public boolean hasIntroShown(String version) {
		String lastRunningVersionName = mPreferences.getString(
				KEY_LAST_SHOWN_INTRO_VERSION, null);
		return TextUtils.equals(version, lastRunningVersionName);
	}

	/**
	 * Writes through a new editor with apply, so it is asynchronous and leaves mEditor alone.
	 */
	public void updateIntroShownVersion(String version) {
		mPreferences.edit().putString(KEY_LAST_SHOWN_INTRO_VERSION, version)
				.apply();
	}

	/**
	 * Commits mEditor synchronously and returns whether the write reached storage; each static
	 * setter calls it right after its put.
	 */
	public static boolean save() {
		return mEditor.commit();
	}

	/**
	 * A missing value reads as the string "0".
	 */
	public static String getLastSiginTime() {
		return mPreferences.getString(LAST_SIGIN_TIME, "0");
	}

	public static void setLastSiginTime(String time) {
		mEditor.putString(LAST_SIGIN_TIME, time);
		save();
	}

	public static int getVipScore() {
		return mPreferences.getInt(VIP_SCORE, 0);
	}

	public static void setVipScore(int v) {
		mEditor.putInt(VIP_SCORE, v);
		save();
	}

	public static int getVipGroth() {
		return mPreferences.getInt(VIP_GROTH, 0);
	}

	public static void setVipGroth(int v) {
		mEditor.putInt(VIP_GROTH, v);
		save();
	}

	public static String getLatitude() {
		return mPreferences.getString(LATITUDE, "0");
	}

	public static void setLatitude(String lat) {
		mEditor.putString(LATITUDE, lat);
		save();
	}

	public static String getLongitude() {
		return mPreferences.getString(LONGITUDE, "0");
	}

	public static void setLongitude(String longt) {
		mEditor.putString(LONGITUDE, longt);
		save();
	}

	/**
	 * Returns a fixed version string when none was stored.
	 */
	public static String getVersion() {
		return mPreferences.getString(CURRENT_VERSION,
				"v1.1.1");
	}

	public static void setVersion(String version) {
		mEditor.putString(CURRENT_VERSION, version);
		save();
	}

	public static String getServerUrl() {
		return mPreferences.getString(SERVER_URL, "http://192.168.30.106:8080");
	}

	/**
	 * Whether a server url was set; until then getServerUrl answers only its default.
	 */
	public static boolean hasServerUrl() {
		// Goes through getMPreferences, so it also works before any other setup call.
		return getMPreferences().contains(SERVER_URL);
	}

	public static void setServerUrl(String url) {
		mEditor.putString(SERVER_URL, url);
		save();
	}

	public static boolean getAcceptNotify() {
		// Notifications count as accepted until a value is stored.
		return mPreferences.getBoolean(ACCEPT_NOTIFIES, true);
	}

	public static void setAcceptNotify(boolean v) {
		mEditor.putBoolean(ACCEPT_NOTIFIES, v);
		save();
	}

	public static boolean getAcceptMsgs() {
		return mPreferences.getBoolean(ACCEPT_MSGS, true);
	}

	public static void setAcceptMsgs(boolean v) {
		mEditor.putBoolean(ACCEPT_MSGS, v);
		save();
	}

	public static String getPushServerUrl() {
		return mPreferences.getString(PUSHSERVER_URL,
				"192.168.30.228");
	}

	public static void setPushServerUrl(String url) {
		mEditor.putString(PUSHSERVER_URL, url);
		save();
	}

	public static String getPhone() {
		return mPreferences.getString(CURRENT_PHONE, "");
	}

	public static void setPhone(String url) {
		mEditor.putString(CURRENT_PHONE, url);
		save();
	}

	public static int getLastScanIndex() {
		// -1 means no index has been stored yet.
		return mPreferences.getInt(LAST_PHONEBOOK_SACAN_INDEX, -1);
	}

	public static void setLastScanIndex(int url) {
		mEditor.putInt(LAST_PHONEBOOK_SACAN_INDEX, url);
		save();
	}

	public static String getIcon() {
		// Falls back to a bundled avatar file name when no icon was set.
		return mPreferences.getString(CURRENT_ICON, "default_nor_avatar.png");
	}

	public static void setIcon(String url) {
		mEditor.putString(CURRENT_ICON, url);
		save();
	}

	public static String getLastScanTime() {
		return mPreferences.getString(LAST_PHONEBOOK_SACAN_TIME, "");
	}

	public static void setLastScanTime(String url) {
		mEditor.putString(LAST_PHONEBOOK_SACAN_TIME, url);
		save();
	}

	public static String getJID() {
		return mPreferences.getString(CURRENT_JID, "");
	}

	public static void setJID(String url) {
		mEditor.putString(CURRENT_JID, url);
		save();
	}

	public static String getJidPassword() {
		return mPreferences.getString(CURRENT_JIDPASSWORD, "");
	}

	public static void setJidPassword(String url) {
		mEditor.putString(CURRENT_JIDPASSWORD, url);
		save();
	}

	public static String getPhonePassword() {
		return mPreferences.getString(CURRENT_PHONEPASSWORD, "");
	}

	public static void setPhonePassword(String url) {
		mEditor.putString(CURRENT_PHONEPASSWORD, url);
		save();
	}

	public static String getPhoneIMSI() {
		return mPreferences.getString(PHONE_IMSI, "");
	}

	public static void setPhoneIMSI(String url) {
		mEditor.putString(PHONE_IMSI, url);
		save();
	}

	public static String getCurrentAccount() {
		return mPreferences.getString(CURRENT_ACCOUT, "");
	}

	public static void setCurrentAccount(String num) {
		mEditor.putString(CURRENT_ACCOUT, num);
		save();
	}

	public static String getCurrentPassWord() {
		return mPreferences.getString(CURRENT_PASSWORD, "");
	}

	public static void setCurrentPassWord(String password) {
		mEditor.putString(CURRENT_PASSWORD, password);
		save();
	}

	public static String getCurrentUserName() {
		return mPreferences.getString(CURRENT_USER_NAME, "");
	}

	public static void setCurrentUserName(String num) {
		mEditor.putString(CURRENT_USER_NAME, num);
		save();
	}

	public static String getCurrentUid() {
		return mPreferences.getString(CURRENT_UID, "");
	}

	public static void setCurrentUid(String num) {
		mEditor.putString(CURRENT_UID, num);
		save();
	}

	public static void setLastLoginTime(long num) {
		mEditor.putLong(LAST_LOGIN_TIME, num);
		save();
	}

	public static long getLastLoginTime() {
		// With no stored value the current time is returned, so an unset login time reads as now
		// rather than as zero.
		return mPreferences.getLong(LAST_LOGIN_TIME, System.currentTimeMillis());
	}

}
