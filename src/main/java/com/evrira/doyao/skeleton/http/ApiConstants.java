/*
 * Holds the server base and upload URLs, plus a helper for building HTTP clients and common
 * request parameters. singParams adds a timestamp to the caller's parameters and signs them
 * through getSgin. It returns a separate map with the signature, timestamp, source flag, device
 * id, app version and device-info JSON. getDeviceInfo caches that JSON in a static field.
 * createAsyncHttpClient and configOkHttpClient load two certificate assets and hand them to one
 * shared HttpsDelegate. Both methods are static synchronized, so they lock the same class monitor.
 */
package com.evrira.doyao.skeleton.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evrira.doyao.common.util.AppContext;
import com.evrira.doyao.common.util.DeviceUtils;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.utils.MD5Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * API常量
 */
public interface ApiConstants {

	 /** 主服务站API */
     String baseurl = "http://api.lessons.service.example/";

    /** 附件上传URL */
    String ATTACHMENT_UPLOAD_URL = baseurl + "attachment/upload";

    /**
     * A class nested in an interface is implicitly public and static, so it is used as
     * ApiConstants.ApiClientHelper without an instance.
     */
    class ApiClientHelper {
        // 接口请求附加的标识参数
        private static final int FROM = 1;
        /** 后台API交互签名秘钥 */
        private static final String PRIVATE_KEY = "YOUR_API_SIGN_KEY";

        /**
         * This stays empty until getDeviceInfo builds JSON containing all three keys. After that,
         * every call returns the cached string.
         */
        private static String deviceInfo = "";

        private static final String COMM_REQUEST_KEY_API_SIGN = "api_sign";
        private static final String COMM_REQUEST_KEY_FROM = "from";
        private static final String COMM_REQUEST_KEY_CUID = "cuid";
        private static final String COMM_REQUEST_KEY_CV = "client_version";
        private static final String COMM_REQUEST_KEY_DEVICE = "device";
        private static final String COMM_REQUEST_KEY_TIMESTAMP = "timestamp";
        private static final String COMMONT_OS = "os";
        private static final String DEVICE_MODEL = "model";
        private static final String COMMONT_MAC = "mac";

        /**
         * 获取时间戳，精确到秒
         */
        public static int getCurrentTime() {
            // Milliseconds are divided down to whole seconds and then narrowed to int.
            return (int) (System.currentTimeMillis() / 1000);
        }

        /**
         * 获取签名额拍戏的参数
         *
         * @param parames 参数列表
         * @return 返回所有的参数 ,包括原来参数和补充的参数
         */
        public static Map<String, Object> singParams(Map<String, Object> parames) {

            // A null argument is replaced by a new map. A non-null one is changed in place,
            // because the timestamp is put into the caller's map.
            if (parames == null) {
                parames = new HashMap<String, Object>();
            }

            // The result holds only the common keys and the signature, not the caller's own
            // parameters. Both must be sent for the server to see the same signed values.
            Map<String, Object> map = new HashMap<String, Object>();

            // One second value goes into both the signed map and the returned map. If they
            // differed, the sent timestamp would not match the signed one.
            Long current = System.currentTimeMillis() / 1000;

            parames.put(COMM_REQUEST_KEY_TIMESTAMP, current);

            // The signature is computed after the timestamp is added, so the timestamp is one of
            // the signed values.
            map.put(COMM_REQUEST_KEY_API_SIGN, getSgin(parames));
            map.put(COMM_REQUEST_KEY_TIMESTAMP, current);
            map.put(COMM_REQUEST_KEY_FROM, FROM);
            // The one-argument URLDecoder.decode uses the platform default charset.
            map.put(COMM_REQUEST_KEY_CUID, URLDecoder.decode(getAndroidId(Skeleton.app())));
            map.put(COMM_REQUEST_KEY_CV, AppContext.getPackageInfo(Skeleton.app()).versionName);
            map.put(COMM_REQUEST_KEY_DEVICE, getDeviceInfo());

            return map;
        }

        public static String getDeviceInfo() {
            String deviceInfoStr;
            if (!TextUtils.isEmpty(deviceInfo)) {
                deviceInfoStr = deviceInfo;
            } else {
                JSONObject deviceInfoJson = new JSONObject();
                try {
                    deviceInfoJson.put(COMMONT_OS, "Android" + " " + Build.VERSION.RELEASE);
                    deviceInfoJson.put(DEVICE_MODEL, Build.BRAND + " " + Build.MODEL);
                    deviceInfoJson.put(COMMONT_MAC, DeviceUtils.getMacAddress(Skeleton.app()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                deviceInfoStr = deviceInfoJson.toString();
                // The string is cached only when all three keys appear. If a put throws after
                // "os", the JSON lacks "model" and "mac", so it is returned but rebuilt on the
                // next call.
                if (deviceInfoStr.contains(COMMONT_OS) && deviceInfoStr.contains(DEVICE_MODEL) && deviceInfoStr.contains(COMMONT_MAC)) {
                    ApiConstants.ApiClientHelper.deviceInfo = deviceInfoStr;
                }
            }

            return deviceInfoStr;
        }

        /**
         * Only values are concatenated, in alphabetical key order; keys are not included. A null
         * value is appended as "null". Example: {b:"x", a:5, timestamp:100} gives "5x100". The
         * signature is then MD5 of (MD5("5x100") + PRIVATE_KEY).
         */
        private static String getSgin(Map<String, Object> parames) {

            Set<String> keySet = parames.keySet();

            // 签名前参数按照字母顺序
            TreeSet<String> treeKeySet = new TreeSet<String>();

            treeKeySet.addAll(keySet);

            StringBuilder buffer = new StringBuilder();
            for (String key : treeKeySet) {
                buffer.append(parames.get(key));
            }

            String sginStr = MD5Util.getStringMd5(MD5Util.getStringMd5(buffer.toString())
                    + PRIVATE_KEY);

            return sginStr;
        }
        
        public static String buildClientVersion(Context context) {
            return AppContext.getPackageInfo(context).versionName;
        }

        public static String buildUserAgent(Context context) {
            return AppContext.buildUserAgent(context);
        }

        public static String getAndroidId(Context context) {
            return AppContext.getAndroidId(context);
        }
        
        /**
         * One delegate instance serves every client these methods configure.
         */
        static HttpsDelegate httpsDelegate = new HttpsDelegate();
        
        public static synchronized AsyncHttpClient createAsyncHttpClient(Context context) {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            // A 15 000 ms timeout is applied. longTimeoutAsyncHttpClient later overrides only the
            // response timeout.
            httpClient.setTimeout(15 * 1000);
            initCommonParam(httpClient);
            // The certificate goes in a one-element array because setCertificates takes an array.
            InputStream[] clientCertificates = new InputStream[1];
            InputStream cert = null;
            // If the first open throws, the second is never tried. The check below applies
            // certificates only when both streams opened, and otherwise the client is returned
            // without them.
            try {
                clientCertificates[0] = context.getAssets().open("nginx.crt");
                cert = context.getAssets().open("client.p12");
            } catch (IOException e) {
                Timber.e("Get Certificate File Failure");
            }
           
            if (clientCertificates[0] != null && cert != null) {
                ApiConstants.ApiClientHelper.httpsDelegate.setCertificates(httpClient, clientCertificates, cert, "partner.example");
            }
            // Both streams are closed after setCertificates returns, whether or not it was called.
            // closeQuietly skips nulls.
            closeQuietly(clientCertificates[0]);
            closeQuietly(cert);
            return httpClient;
        }

        private static void closeQuietly(InputStream in) {
            if (in == null) {
                return;
            }
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }

        /**
         * Builds the same common keys as singParams, with its own timestamp, but without a
         * signature.
         */
        private static void initCommonParam(AsyncHttpClient httpClient) {
            RequestParams requestParams = new RequestParams();
            requestParams.put(COMM_REQUEST_KEY_TIMESTAMP, System.currentTimeMillis() / 1000);
            requestParams.put(COMM_REQUEST_KEY_FROM, FROM);
            requestParams.put(COMM_REQUEST_KEY_CUID, URLDecoder.decode(getAndroidId(Skeleton.app())));
            requestParams.put(COMM_REQUEST_KEY_CV, AppContext.getPackageInfo(Skeleton.app()).versionName);
            requestParams.put(COMM_REQUEST_KEY_DEVICE, getDeviceInfo());
        }

        /**
         * Unlike createAsyncHttpClient, this sets no timeout and builds no common parameters; it
         * only applies certificates.
         */
        public static AsyncHttpClient createOkHttpClient(Context context) {
            AsyncHttpClient baseHttpClient = new AsyncHttpClient();
            return configOkHttpClient(context, baseHttpClient);
        }

        public static synchronized AsyncHttpClient configOkHttpClient(Context context, AsyncHttpClient httpClient) {
            InputStream cert = null;
            InputStream[] certificates = new InputStream[1];

            try {
                certificates[0] = context.getAssets().open("nginx.crt");
                cert = context.getAssets().open("client.p12");
            } catch (IOException e) {
                Timber.e("Get Certificate File Failure");
            }

            if (certificates[0] != null && cert != null) {
                // Same asset loading as createAsyncHttpClient, but a different host string is
                // passed to setCertificates.
                ApiConstants.ApiClientHelper.httpsDelegate.setCertificates(httpClient, certificates, cert, "service.example");
            }
            closeQuietly(certificates[0]);
            closeQuietly(cert);

            return httpClient;
        }
    }
}
