/*
 * Builds the common parameters sent with API calls and merges them with the caller's map into a
 * loopj RequestParams. These are a timestamp in seconds, an MD5-based signature, a source code, a
 * device id, the client version and a JSON device description. The signature is computed before
 * the from, cuid, client_version and device entries are added, so it covers only the caller's
 * entries plus the timestamp. The device description is cached in a static field once a build
 * contains all its keys.
 */
package com.evrira.doyao.skeleton.http.domain;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrira.doyao.common.util.DeviceUtils;
import com.evrira.doyao.skeleton.utils.MD5Util;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.loopj.android.http.RequestParams;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClientHelper {
    private static final String COMM_REQUEST_KEY_TIMESTAMP = "timestamp";
    private static final String COMM_REQUEST_KEY_API_SIGN = "api_sign";
    private static final String COMM_REQUEST_KEY_FROM = "from";
    private static final String COMM_REQUEST_KEY_CV = "client_version";
    private static final String COMM_REQUEST_KEY_CUID = "cuid";
    private static final String COMM_REQUEST_KEY_DEVICE = "device";
    private static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    private static final int FROM = 1;
    private static String deviceInfo = "";

    /**
     * 添加公共参数(时间截，签名，来源，版本号)
     */
    public static RequestParams singParams(Map<String, Object> parames) {
        // A non-null map is modified in place, so the caller's map holds all the added entries
        // afterwards.
        if (parames == null) {
            parames = new HashMap<>();
        }
        // Whole seconds, truncated: 12345 ms becomes 12.
        parames.put(COMM_REQUEST_KEY_TIMESTAMP, System.currentTimeMillis() / 1000L);
        // If the caller's map already has an api_sign entry, its old value is part of the signed
        // text, because put runs only after getSgin returns.
        parames.put(COMM_REQUEST_KEY_API_SIGN, getSgin(parames));
        parames.put(COMM_REQUEST_KEY_FROM, FROM);

        TelephonyManager manager = (TelephonyManager) Skeleton.app().getSystemService(
                Context.TELEPHONY_SERVICE);
        String cuid = null;
        try {
            // Without the phone-state permission getDeviceId throws SecurityException, cuid stays
            // null, and an empty cuid is sent.
            cuid = manager == null ? null : manager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        parames.put(COMM_REQUEST_KEY_CUID, cuid == null ? "" : URLDecoder.decode(cuid));

        parames.put(COMM_REQUEST_KEY_CV, ApiConstants.ApiClientHelper.buildClientVersion(Skeleton.app()));
        parames.put(COMM_REQUEST_KEY_DEVICE, getDeviceInfo());
        Set<Map.Entry<String, Object>> set = parames.entrySet();
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, Object> entry : set) {
            requestParams.put(entry.getKey(), entry.getValue());
        }
        return requestParams;
    }

    public static String getDeviceInfo() {
        // An empty cache means no complete build has happened yet, so the JSON is rebuilt.
        if (!TextUtils.isEmpty(deviceInfo)) {
            return deviceInfo;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("os", "Android " + Build.VERSION.RELEASE);
            json.put("model", Build.BRAND + " " + Build.MODEL);
            json.put("mac", DeviceUtils.getMacAddress(Skeleton.app()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String device = json.toString();
        // If a put threw, the partial JSON is still returned but not cached, so the next call
        // tries again.
        if(device.contains("os") && device.contains("model") && device.contains("mac")) {
            deviceInfo = device;
        }
        return device;
    }

    /**
     * 获取api签名
     */
    private static String getSgin(Map<String, Object> parames) {
        // Joins only the values, with no keys or separators, in ascending key order. A null value
        // appends "null". For {b=2, a=1, timestamp=5} the joined text is "125". That text is
        // hashed, then the digest followed by PRIVATE_KEY is hashed again.
        Set<String> set = parames.keySet();
        TreeSet<String> treeKeySet = new TreeSet<>();
        treeKeySet.addAll(set);
        StringBuilder buffer = new StringBuilder();
        for (String key : treeKeySet) {
            buffer.append(parames.get(key));
        }
        return MD5Util.getStringMd5(MD5Util.getStringMd5(buffer.toString()) + PRIVATE_KEY);
    }
}
