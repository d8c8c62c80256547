/*
 * Sends multipart form uploads through one shared OkHttp client and delivers progress, the parsed
 * result or an error on the Android main thread. Callers get the lazily built singleton from
 * shared() and call uploadFile with files, part names and form fields. The type argument of the
 * ResultCallback subclass decides whether the response body arrives as raw text or is parsed with
 * Gson first. buildMultipartFormRequest assembles the body and adds progress reporting only when a
 * file array is given. The center also holds a list of upload queues that other code registers and
 * looks up by id.
 */
package com.baidu.classroom.upload;

import android.os.Handler;
import android.os.Looper;

import com.baidu.classroom.upload.okHttpProgressExt.ProgressHelper;
import com.baidu.classroom.upload.okHttpProgressExt.ProgressRequestListener;
import com.baidu.classroom.upload.okHttpProgressExt.UIProgressRequestListener;
import com.evrira.doyao.skeleton.http.ServerUrlInterceptor;
import com.evrira.doyao.skeleton.utils.L;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadingCenter {

    /**
     * Written to by LoggingInterceptor for every request and response passing through the client.
     */
    private static final Logger logger = Logger.getLogger("UploadingCenter");
    private static UploadingCenter uploadingCenter;
    /**
     * Creates the instance on the first call; the re-check inside the lock stops two threads that
     * both passed the outer null test from each building a client.
     */
    public static UploadingCenter shared() {
        if (uploadingCenter == null) {
            synchronized (UploadingCenter.class) {
                if (uploadingCenter == null) {
                    uploadingCenter = new UploadingCenter();
                }
            }
        }
        return uploadingCenter;
    }

    private OkHttpClient mOkHttpClient;
    private Gson mGson;
    /**
     * Filled by registerQueue; findQueueById scans it in insertion order.
     */
    private ArrayList<BaseUploadingQueue> mUpladingQueueList = new ArrayList<>();
    private Handler mHandler;


    private UploadingCenter() {
        Dispatcher dispatcher = new Dispatcher();
        // Allows only one running request per host, so several uploads to the same server go one
        // after another while the rest wait in the dispatcher.
        dispatcher.setMaxRequestsPerHost(1);
        // Application interceptors run in the order they are added, so ServerUrlInterceptor
        // handles each request before LoggingInterceptor logs it.
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .dispatcher(dispatcher)
                .addInterceptor(new ServerUrlInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .build();

        mGson = new Gson();
        // Bound to the main looper, so every Runnable passed to asyncExecute, and with it every
        // ResultCallback method, runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void registerQueue (BaseUploadingQueue queue) {
        if (queue != null) {
            mUpladingQueueList.add(queue);
        }
    }

    public void unRegisterQueue (BaseUploadingQueue queue) {
        if (queue != null) {
            mUpladingQueueList.remove(queue);
        }
    }

    /**
     * Returns null when no registered queue has the id; with duplicate ids the earliest registered
     * queue wins.
     */
    public BaseUploadingQueue findQueueById (long id) {
        BaseUploadingQueue result = null;
        for (BaseUploadingQueue queue : mUpladingQueueList) {
            if (queue.queueId == id) {
                result = queue;
                break;
            }
        }

        return result;
    }


    /**
     * Wraps a single file and key into one-element arrays. If either is null, only the form fields
     * are posted and, since files is then null, no progress is reported.
     */
    public Call uploadFile(String url,final ResultCallback callback, final File file, final String fileKey, final Map<String, String> params) {
        L.e("UploadingCenter","url: " + url +",file: " + file +",params: " + params);
        if (file != null && fileKey != null) {
            return uploadFile(url, callback, new File[]{file}, new String[]{fileKey}, params);
        }
        return uploadFile(url, callback, null, new String[]{}, params);
    }

    /**
     * Builds the request, enqueues it and returns at once; progress, result and errors all reach
     * the callback later on the main thread.
     */
    public Call uploadFile(String url, final ResultCallback callback, File[] files, String[] fileKeys, Map<String, String> params) {
        // Forwards every progress report from the request body to the caller's onProgress.
        final UIProgressRequestListener progressListener = new UIProgressRequestListener() {
            @Override
            public void onUIRequestProgress(long bytesWrite, long contentLength, boolean done) {
                callback.onProgress(bytesWrite, contentLength, done);

            }
        };

        Request request = buildMultipartFormRequest(url, files, fileKeys, params, progressListener);
        final Call call = mOkHttpClient.newCall(request);

        try {
            call.enqueue(new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {
                    L.d("UploadingCenter", "onFailure :" + e.getMessage());
                    asyncExecute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    try {
                        // Reads the whole body into memory as one string on the OkHttp worker
                        // thread.
                        final String string = response.body().string();
                        L.d("UploadingCenter", "response :" + string);
                        // A callback declared as ResultCallback<String> gets the raw body; any
                        // other type is parsed with Gson here, off the main thread, and only the
                        // finished object is posted.
                        if (callback.mType == String.class) {
                            asyncExecute(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(string, call);
                                }
                            });

                        } else {
                            final Object o = mGson.fromJson(string, callback.mType);
                            asyncExecute(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(o, call);
                                }
                            });

                        }
                    } catch (final IOException e) {
                        // A failure while reading the body is reported through onError, just like
                        // a network failure.
                        L.d("UploadingCenter", "onResponse ecexption :" + e.getMessage());
                        asyncExecute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(call, e);
                            }
                        });
                    } catch (final JsonParseException e)//Json解析的错误
                    {
                        // Malformed or mismatched JSON is caught here and turned into onError
                        // instead of escaping onResponse.
                        L.d("UploadingCenter", "onResponse JsonParseException :" + e.getMessage());
                        asyncExecute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(call, e);
                            }
                        });
                    }
                }
            });
        } catch (final Exception e)
        {
            // Anything thrown synchronously while enqueuing is still delivered on the main thread,
            // with null in place of the Call.
            L.d("UploadingCenter", "onResponse ecexption :" + e.getMessage());
            e.printStackTrace();
            asyncExecute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, e);
                }
            });
        }

        // The caller can keep this Call to cancel the upload.
        return call;
    }


    private Request buildMultipartFormRequest(String url, File[] files,
                                              String[] fileKeys, Map<String, String> params, ProgressRequestListener progressRequestListener) {
        // FORM makes the body multipart/form-data, with each field and file as its own part.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (params != null) {

            for (Map.Entry<String, String> entry : params.entrySet()) {

                String key = entry.getKey();
                String newValue = entry.getValue();

                // Map entries with a null key or value are skipped instead of being sent.
                if (key != null && newValue != null) {

                    builder.addFormDataPart(key, newValue);

                }
            }
        }

        Request request = null;

        if ((files != null)) {
            RequestBody fileBody = null;

            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String fileName = file.getName();
                // Used when no key exists for this index. Example: three files with fileKeys {"a"}
                // give parts named a, content and content.
                String fileKey = "content";

                if (fileKeys != null && i < fileKeys.length) {
                    fileKey = fileKeys[i];
                }

                // The part's content type is guessed from the file name alone.
                fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileName)), file);

                builder.addFormDataPart(fileKey, fileName, fileBody);

            }

            RequestBody requestBody = builder.build();
            // Only bodies that include a file array are wrapped by ProgressHelper, so progress
            // callbacks fire only for these.
            request = new Request.Builder()
                    .url(HttpUrl.parse(url))
                    .post(ProgressHelper.addProgressRequestListener(requestBody, progressRequestListener))
                    .build();
        } else {

            // Form fields alone: the plain body is posted and onProgress is never called.
            RequestBody requestBody = builder.build();
            request = new Request.Builder()
                    .url(HttpUrl.parse(url))
                    .post(requestBody)
                    .build();
        }

        return request;
    }


    /**
     * Looks the name up in the platform's extension table. An extension it does not know, such as
     * "notes.xyz", falls back to application/octet-stream.
     */
    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();

        String contentTypeFor = fileNameMap.getContentTypeFor(path);

        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * Must be subclassed with a concrete type argument, usually as an anonymous class such as new
     * ResultCallback<Foo>() {...}, so that the constructor can read that argument into mType.
     */
    public static abstract class ResultCallback<T> {
        Type mType;

        public ResultCallback() {
            try {
                mType = getSuperclassTypeParameter(getClass());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Inspects only the immediate superclass. For an anonymous class extending
         * ResultCallback<List<Foo>>, that superclass is a ParameterizedType whose first argument
         * List<Foo> is canonicalized for Gson; a raw subclass yields a plain Class and throws.
         */
        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            if (superclass instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }

        public abstract void onError(Call call, Exception e);

        public abstract void onResponse(T response,Call call);

        public abstract void onProgress(long bytesWrite, long contentLength, boolean done);
    }


    /**
     * Queues the Runnable on the main thread and returns without waiting for it to run.
     */
    public void asyncExecute(Runnable runable) {
        mHandler.post(runable);
    }

    private static class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            try {
                // Elapsed time is taken with nanoTime and divided by 1e6 for the log, so
                // 250,000,000 ns prints as 250.0ms.
                long t1 = System.nanoTime();
                Request request = chain.request();
                logger.info(String.format("Sending request %s on %s%n%s",
                        request.url(), chain.connection(), request.headers()));

                Response response = chain.proceed(request);

                long t2 = System.nanoTime();
                logger.info(String.format("Received response for %s in %.1fms%n%s",
                        request.url(), (t2 - t1) / 1e6d, response.headers()));

                return response;
            } catch (IllegalStateException e) {
                // Rethrown as IOException so that an async call reports it through the Callback's
                // onFailure rather than as an unchecked exception.
                L.e("UploadingCenter", "error in client interceptor", e);
                throw new IOException(e);
            }
        }
    }
}
