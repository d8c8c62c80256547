/*
 * Callback that takes a written-byte count, a content length and a done flag.
 */
package com.baidu.classroom.upload.okHttpProgressExt;

public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
