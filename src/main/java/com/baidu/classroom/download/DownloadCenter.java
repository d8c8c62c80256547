/*
 * download() builds a GET request and enqueues it on the client made in shared(). The response
 * body is streamed into savePath plus ".part", with progress posted at most every 100 ms. The old
 * target is then deleted and the part file is renamed onto savePath, before the final progress
 * event and onResponse are posted. postProgress and postError move each event to the main thread
 * and drop it if the call has been cancelled by then.
 */
package com.baidu.classroom.download;

import android.os.Handler;
import android.os.Looper;

import com.evrira.doyao.skeleton.http.ServerUrlInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads attachment files into a given path with OkHttp, from the server the app's server_url
 * setting names. The file is written beside the path and
 * moved there only when complete, so a file at the path is always a whole download. The callback
 * hears progress, the end and errors on the main thread; a cancelled call reports nothing more.
 */
public class DownloadCenter {

    /**
     * Download events, on the main thread.
     */
    public static abstract class ResultCallback {
        public abstract void onError(Call call, Exception e);

        public abstract void onResponse(String savePath, Call call);

        /**
         * progress and total are byte counts. total is the body's content length, which OkHttp
         * reports as -1 when it is unknown. done is true only for the last event, sent after the
         * file is in place.
         */
        public abstract void onProgress(long progress, long total, boolean done);
    }

    private static DownloadCenter sInstance;

    private final OkHttpClient mClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private DownloadCenter(OkHttpClient client) {
        mClient = client;
    }

    /**
     * Built lazily once, with ServerUrlInterceptor added; every download shares this client.
     */
    public static synchronized DownloadCenter shared() {
        if (sInstance == null) {
            sInstance = new DownloadCenter(new OkHttpClient.Builder()
                    .addInterceptor(new ServerUrlInterceptor()).build());
        }
        return sInstance;
    }

    /**
     * Starts downloading url into savePath; the returned call can be cancelled.
     */
    public Call download(String url, final ResultCallback callback, final String savePath) {
        final Call call;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed url. The error
            // is then posted with a null call and download returns null, so callers must handle a
            // null return.
            call = mClient.newCall(new Request.Builder().url(url).build());
        } catch (final IllegalArgumentException e) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // No call exists on this path, so this event skips the cancel check that
                    // postError applies.
                    callback.onError(null, e);
                }
            });
            return null;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(call, e, callback);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // The part file sits beside the target, so the final step is a rename within one
                // folder.
                File target = new File(savePath);
                File part = new File(savePath + ".part");
                try {
                    if (!response.isSuccessful()) {
                        // A failure status becomes an IOException so it takes the same cleanup
                        // path: the part file is deleted and onError is posted.
                        throw new IOException("HTTP " + response.code());
                    }
                    ResponseBody body = response.body();
                    final long total = body.contentLength();
                    File dir = target.getParentFile();
                    // The mkdirs result is not checked; if it fails, the FileOutputStream below
                    // throws the IOException.
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    InputStream in = body.byteStream();
                    // Opening the stream truncates any part file left by an earlier attempt.
                    OutputStream out = new FileOutputStream(part);
                    long read = 0;
                    // Starts at 0, so the first chunk always posts progress because the current
                    // time is far past 100 ms.
                    long lastPost = 0;
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            read += n;
                            long now = System.currentTimeMillis();
                            // Limits progress to one post per 100 ms. At 1 MB/s with 8192-byte
                            // reads, about 128 chunks arrive each second but only about 10 are
                            // posted.
                            if (now - lastPost >= 100) {
                                lastPost = now;
                                postProgress(call, read, total, false, callback);
                            }
                        }
                    } finally {
                        // Both streams are closed even when a read or write fails, before the
                        // catch below deletes the part file.
                        out.close();
                        in.close();
                    }
                    // File.renameTo may refuse to replace an existing file, so the old target is
                    // removed first; between the delete and the rename no file exists at savePath.
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot save " + savePath);
                    }
                    // Both events go through the same main-thread queue, so done=true always
                    // arrives before onResponse.
                    postProgress(call, read, total, true, callback);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the call was cancelled after saving, the file stays on disk but
                            // onResponse is not delivered.
                            if (!call.isCanceled()) {
                                callback.onResponse(savePath, call);
                            }
                        }
                    });
                } catch (IOException e) {
                    part.delete();
                    postError(call, e, callback);
                } finally {
                    // Closes the response on every path, including a failure status where the body
                    // stream was never opened.
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * isCanceled is checked when the event is delivered, not when it is posted, so a cancel made
     * before delivery drops every event still queued.
     */
    private void postProgress(final Call call, final long progress, final long total, final boolean done,
                              final ResultCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onProgress(progress, total, done);
                }
            }
        });
    }

    private void postError(final Call call, final Exception e, final ResultCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callback.onError(call, e);
                }
            }
        });
    }
}
