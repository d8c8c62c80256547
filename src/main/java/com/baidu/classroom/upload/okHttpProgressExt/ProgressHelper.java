/*
 * Pairs an OkHttp RequestBody with a ProgressRequestListener by wrapping both in a new
 * ProgressRequestBody.
 */
package com.baidu.classroom.upload.okHttpProgressExt;

import okhttp3.RequestBody;

public class ProgressHelper {
    public static ProgressRequestBody addProgressRequestListener(RequestBody requestBody, ProgressRequestListener progressRequestListener) {
        return new ProgressRequestBody(requestBody, progressRequestListener);
    }
}
