/*
 * Turns a camera photo into text and shows it for editing before it becomes task content.
 * takePhoto starts the camera app, which writes into cameraFile, and the caller's onActivityResult
 * hands the answer to recognize, which opens this screen on that file's path. onCreate reads the
 * path and calls recognizeImage. That chain decodes a scaled bitmap off the main thread, shows it
 * with the scan animation, sends it Base64-encoded in a POST and parses the JSON word list into
 * the text view. The static prefixText is shared across launches: "追加" saves the current text so
 * the next result is appended after it, and submit clears it.
 */
package com.baidu.classroom.moudles.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.task.activity.NewTaskActivity;
import com.evrira.doyao.skeleton.app.BaseActivity;
import com.evrira.doyao.skeleton.http.ServerUrlInterceptor;
import com.evrira.doyao.skeleton.widget.StatusViews;
import com.evrira.doyao.common.widget.Toasts;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhotoRecognitionResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it outlives this screen for as long as the process runs. The title's right button
     * sets it from the result view, onCreate shows it at once, handleResult puts it before the new
     * words, and submit resets it to empty.
     */
    private static String prefixText = "";
    private Context context;
    //状态栏
    private RelativeLayout statusLayout;
    //标题栏
    private RelativeLayout titleLeftLayout;
    private TextView titleCenterText;
    private RelativeLayout titleRightLayout;
    private TextView titleRightText;

    private LinearLayout contentLayout;
    private ScanerImageView scanImageView;
    private TextView resultText;

    /**
     * Set from the "intent_extra_image_path" extra, which recognize fills with cameraFile's path.
     */
    private String imagePath;

    /**
     * The recognition chain started by recognizeImage. onDestroy unsubscribes it so later steps do
     * not run against views of a finished screen.
     */
    private Subscription subscription;

    /**
     * Base address for the OCR POST. serverUrl may swap its scheme, host and port, while its path
     * stays.
     */
    private String ocrUrl = "http://ocr.service.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_recognition_result);
        context = PhotoRecognitionResultActivity.this;
        statusLayout = (RelativeLayout) findViewById(R.id.status_ll);
        //标题栏
        titleLeftLayout = (RelativeLayout) findViewById(R.id.title_left_lv);
        titleCenterText = (TextView) findViewById(R.id.title_center_tv);
        titleRightLayout = (RelativeLayout) findViewById(R.id.title_right_rl);
        titleRightText = (TextView) findViewById(R.id.title_right_tv);
        titleRightText.setText("追加");
        titleLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) {
                    return;
                }
                finish();
            }
        });
        titleCenterText.setText("识别结果");

        contentLayout = (LinearLayout) findViewById(R.id.content_ll);

        scanImageView = (ScanerImageView) findViewById(R.id.result_img);
        resultText = (TextView) findViewById(R.id.result_et);

        // The same view as titleRightLayout. Its click goes to onClick, where it saves the text
        // for appending.
        findViewById(R.id.title_right_rl).setOnClickListener(this);
        findViewById(R.id.submit_btn_tv).setOnClickListener(this);

        // Text kept from an earlier "追加" shows right away, before recognition ends, and is shown
        // again in front of the new words when they arrive.
        if (!TextUtils.isEmpty(prefixText)){
            resultText.setText(prefixText);
        }

        Intent intent = getIntent();
        if (intent != null) {
            imagePath = intent.getStringExtra("intent_extra_image_path");
        }

        // Without a path there is nothing to decode, so the screen closes after a toast and no
        // chain is started.
        if (TextUtils.isEmpty(imagePath)) {
            Toasts.show(this, "识别图片路径为空");
            finish();
        } else {
            recognizeImage(imagePath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void recognizeImage(final String imagePath) {
        // Shows the loading view and starts the laser animation. Every end of the chain hides or
        // replaces the loading view, and the animation is stopped by the null-bitmap branch or by
        // handleResult's finally.
        StatusViews.showLoadingView(context, statusLayout);
        scanImageView.setShouldScan(true);

        // Thread hops: decode on io, show the bitmap on the main thread, encode and send on io,
        // then handle the answer on the main thread. A failure travels down as null, and a failed
        // request travels as an empty string, so handleResult can tell the two apart.
        subscription = Observable.just(imagePath)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(String s) {
                        Bitmap bitmap = null;
                        try {
                            // Asks for roughly 700x700. decodeBitmap keeps halving while both
                            // sides would stay at 700 or more, so large photos shrink before
                            // upload.
                            bitmap = decodeBitmap(s, 700, 700);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // RxJava 1 lets a null item through just, which is how a decode failure
                        // reaches the next step.
                        return Observable.just(bitmap);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        // Runs on the main thread because it changes views. On null it shows the
                        // error and stops the scan, and the null it returns makes both later steps
                        // skip their work.
                        if (bitmap == null) {
                            StatusViews.showErrorView(context, statusLayout,
                                    "获取识别图片失败");
                            scanImageView.setShouldScan(false);
                            return null;
                        }

                        scanImageView.setImageBitmap(bitmap);
                        return bitmap;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Bitmap, String>() {
                    @Override
                    public String call(Bitmap bitmap) {
                        if (bitmap == null) {
                            return null;
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        //将bitmap对象转换成输出流，准备上传
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        try {
                            baos.flush();
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        //base64序列化
                        String imgStr = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                        return imgStr;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String imgStr) {
                        // Null here means the picture could not be read. Returning null makes
                        // handleResult show the image error rather than the network retry.
                        if (TextUtils.isEmpty(imgStr)) {
                            return null;
                        }

                        //请求字符识别
                        StringBuilder sb = new StringBuilder();
                        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
                        paramsHashMap.put("fromdevice", "android");
                        paramsHashMap.put("appid", "YOUR_APP_ID");
                        paramsHashMap.put("clientip", "127.0.0.0");
                        paramsHashMap.put("version", "1.0.0");
                        paramsHashMap.put("type", "st_ocrapi");
                        paramsHashMap.put("encoding", "1");
                        paramsHashMap.put("languagetype", "CHN_ENG");
                        paramsHashMap.put("detecttype", "LocateRecognize");
                        paramsHashMap.put("resize_img", "yes");

                        // Joins the fields as name=value pairs separated by "&", with image always
                        // last. The other fields come in whatever order HashMap iterates.
                        StringBuilder sb1 = new StringBuilder();
                        for (String name : paramsHashMap.keySet()) {
                            sb1.append(name).append("=").append(paramsHashMap.get(name)).append("&");
                        }
                        sb1.append("image").append("=").append(imgStr);

                        HttpURLConnection urlConnection = null;
                        try {
                            URL url = new URL(serverUrl(ocrUrl));
                            urlConnection = (HttpURLConnection) url.openConnection();

                            // Chunk length 0 picks the default chunk size, so the body streams
                            // without a Content-Length header being computed first.
                            urlConnection.setChunkedStreamingMode(0);
                            urlConnection.setRequestMethod("POST");
                            urlConnection.setDoInput(true);
                            urlConnection.addRequestProperty("Connection", "Close");
                            urlConnection.addRequestProperty("Content-Type", "text/plain");
                            urlConnection.setUseCaches(false);
                            urlConnection.setDoOutput(true);
                            // 60000 ms for both connecting and reading, since a full-size Base64
                            // image and the recognition can take a while.
                            urlConnection.setConnectTimeout(1000 * 60);
                            urlConnection.setReadTimeout(1000 * 60);

                            OutputStream out;
                            OutputStreamWriter writer = null;
                            try {
                                out = urlConnection.getOutputStream();
                                BufferedOutputStream buffOut = new BufferedOutputStream(out);
                                writer = new OutputStreamWriter(buffOut);
                                writer.write(sb1.toString());
                            } finally {
                                // Closing the writer flushes and ends the body. This must happen
                                // before getResponseCode, which waits for the server's answer.
                                if (writer != null) {
                                    writer.flush();
                                    writer.close();
                                }
                            }

                            int retCode = urlConnection.getResponseCode();

                            BufferedReader bufferReader = null;
                            InputStream in;
                            try {
                                // On a non-200 status the error stream is read instead, so an
                                // error body also reaches handleResult and its JSON parsing.
                                if (retCode == HttpURLConnection.HTTP_OK) {
                                    in = new BufferedInputStream(urlConnection.getInputStream());
                                } else {
                                    in = new BufferedInputStream(urlConnection.getErrorStream());
                                }
                                InputStreamReader isr = new InputStreamReader(in);
                                bufferReader = new BufferedReader(isr);
                                String inputLine;
                                // Lines are joined without their line breaks, which JSON parsing
                                // does not need.
                                while ((inputLine = bufferReader.readLine()) != null) {
                                    sb.append(inputLine);
                                }
                            } finally {
                                if (bufferReader != null) {
                                    bufferReader.close();
                                }
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on success and on failure, so the connection is released either
                            // way.
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                        }

                        return sb.toString();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        handleResult(s);
                    }

                    // Decides the final state: null means an unreadable image, an empty string
                    // offers a retry, and anything else is parsed as JSON.
                    private void handleResult(String s) {
                        Log.d("OCR", "result: " + s);
                        try {
                            if (s == null) {
                                StatusViews.showErrorView(context, statusLayout,
                                        "获取识别图片失败~");
                                return;
                            }

                            // Empty means no response body was read. The retry tap reruns the
                            // whole chain on the same imagePath.
                            if (s.equalsIgnoreCase("")) {
                                showRetry(context, statusLayout,
                                        "网络请求失败，点击重试", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                recognizeImage(imagePath);
                                            }
                                        });

                                return;
                            }
                            // A body that is not JSON throws here and ends in the "图像解析异常" branch.
                            JSONObject resultObject = new JSONObject(s);

                            //从JSON中解析出识别的文字
                            String ext = parseResult(resultObject);
                            if (ext != null) {
                                //显示结果文字
                                ext = prefixText + ext;
                                resultText.setText(ext);
                                StatusViews.hideAllStatusView(statusLayout);
                            } else {
                                StatusViews.showErrorView(context, statusLayout,
                                        "图像解析失败~");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            StatusViews.showErrorView(context, statusLayout,
                                    "图像解析异常~");
                        } finally {
                            // Stops the laser on every path through handleResult, including the
                            // early returns above.
                            scanImageView.setShouldScan(false);
                        }
                    }
                });
    }

    /**
     * 从JSON对象中解析出识别的文字
     */
    private String parseResult(JSONObject resultObject) {
        // Expects {"errno":0,"ret":[{"word":...},...]}. Each word is followed by a newline, so
        // entries "a" and "b" give "a\nb\n", and an empty ret gives "". A missing key makes the
        // get call throw, and the catch leaves null, just as a non-zero errno does.
        String ext = null;
        if (resultObject != null) {
            try {
                int errno = resultObject.getInt("errno");
                if (errno == 0) {
                    JSONArray rets = resultObject.getJSONArray("ret");
                    if (rets != null) {
                        int size = rets.length();
                        StringBuilder buffer = new StringBuilder();
                        for (int i = 0; i < size; i++) {
                            JSONObject string = rets.getJSONObject(i);
                            buffer.append(string.getString("word")).append("\n");
                        }
                        ext = buffer.toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ext;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Sends the current, possibly edited, text as "task_content" and clears prefixText, so
            // the next recognition starts fresh.
            case R.id.submit_btn_tv:
                Intent intent = new Intent(this, NewTaskActivity.class);
                String taskContent = "";
                if (resultText.getText() != null) {
                    taskContent = resultText.getText().toString();
                }
                intent.putExtra("task_content",taskContent);
                prefixText = "";
                // CLEAR_TOP with SINGLE_TOP brings back an existing NewTaskActivity in the task
                // and removes screens above it, rather than stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
            // Saves the text into prefixText and returns to the task screen without content, so
            // the next photo's result is appended after it.
            case R.id.title_right_rl:
                prefixText = resultText.getText().toString();
                Intent anotherintent = new Intent(this, NewTaskActivity.class);
                anotherintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(anotherintent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate closed the screen for a missing path before any chain started.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * The OCR button of the task screen: takes a photo with the camera app into a file of this app,
     * delivered to the caller's onActivityResult under requestCode.
     */
    public static void takePhoto(Activity activity, int requestCode) {
        // Checks the CAMERA permission first; when it is denied, the camera is not started and
        // only a toast is shown.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            Toasts.show(activity, "无法开启相机，请检查权限");
            return;
        }
        // Removes an old photo, so recognize can tell from an absent or empty file that the camera
        // did not write there.
        File file = cameraFile(activity);
        if (file.exists()) {
            file.delete();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Asks the camera to write the full-size photo into cameraFile, the same path recognize
        // reads.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toasts.show(activity, "无法开启相机");
        }
    }

    /**
     * The camera's answer to takePhoto: opens this screen on the photo, which the camera wrote into
     * the file, handed back as a uri, or returned as a bitmap.
     */
    public static void recognize(Activity activity, Intent data) {
        // The same fixed path takePhoto passed to the camera. When the file holds data, it is used
        // as is.
        File file = cameraFile(activity);
        try {
            if (!file.exists() || file.length() == 0) {
                // First fallback: the camera returned a content uri. Its bytes are copied into
                // cameraFile in 8 KB blocks until read returns no more.
                if (data != null && data.getData() != null) {
                    InputStream in = activity.getContentResolver().openInputStream(data.getData());
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.close();
                } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    OutputStream out = new FileOutputStream(file);
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } else {
                    // No source at all counts as a read failure, leading to the same toast as a
                    // failed copy.
                    throw new IOException("no photo");
                }
            }
            Intent intent = new Intent(activity, PhotoRecognitionResultActivity.class);
            // Passes only the path, so this screen reads the picture from disk itself.
            intent.putExtra("intent_extra_image_path", file.getPath());
            activity.startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
            Toasts.show(activity, "获取识别图片失败");
        }
    }

    /**
     * The OCR address as the app's server_url setting points it: its scheme, host and port when set.
     */
    private static String serverUrl(String url) {
        // Without a configured server the address is used unchanged.
        HttpUrl server = ServerUrlInterceptor.serverUrl();
        if (server == null) {
            return url;
        }
        // Only scheme, host and port are replaced, and the path and query of url are kept.
        return HttpUrl.parse(url).newBuilder().scheme(server.scheme()).host(server.host())
                .port(server.port()).build().toString();
    }

    /**
     * The retry state: the message over the content, and a tap on it runs retry.
     */
    private static void showRetry(Context context, RelativeLayout statusLayout, String text, View.OnClickListener retry) {
        StatusViews.showErrorView(context, statusLayout, text);
        // Takes the last child of statusLayout to be the error view just added by showErrorView,
        // so the retry listener lands on it.
        statusLayout.getChildAt(statusLayout.getChildCount() - 1).setOnClickListener(retry);
    }

    /**
     * The picture at path, scaled down by a power of two to about maxWidth x maxHeight; null when it
     * can't be read.
     */
    private static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inSampleSize = 1;
        // Doubles the sample while both halved sides still reach the limit. A 4000x3000 photo with
        // 700x700 goes 1 to 2 (2000x1500) to 4 (1000x750), then stops because 4000/8 is 500. If
        // the bounds pass fails, outWidth is -1, so the sample stays 1.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        // Second pass on a fresh stream, because the first stream was read and closed.
        // decodeStream returns null when the data is not an image.
        options.inJustDecodeBounds = false;
        in = new BufferedInputStream(new FileInputStream(path));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static File cameraFile(Context context) {
        // External cache can be unavailable, so the internal cache is the fallback. The fixed name
        // lets takePhoto and recognize meet at one file.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, "ocr_camera_temp.jpg");
    }
}
