/*
 * Shows a cropped picture and the text that an OCR web service finds in it. onCreate loads the
 * fixed crop file written by NewTaskActivity, displays it, and encodes it as Base64 JPEG. It then
 * hands the string to an AsyncTask that posts it off the UI thread and fills the result view with
 * the parsed words. The static sResultText carries text across instances: the continue button
 * saves the current text and finishes, and the next instance appends that text after its own
 * result. The publish button sends the shown text to NewTaskActivity to pre-fill a task.
 */
package com.baidu.classroom.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.util.BitmapUtil;
import com.baidu.classroom.util.FileOperateUtil;
import com.baidu.classroom.util.HttpClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片识别结果
 *
 */
public class PhotoRecognitionResultActivity extends BaseActivity {

    /**
     * Keys and values of the service's JSON reply: errno 0 means success, and ret is an array of
     * objects, each carrying a word string.
     */
    public static final String RESULT_STATUS = "errno";
    /**
     * 解析json文件结果集
     */
    public static final String RESULT_SET = "ret";
    /**
     * word
     */
    public static final String WORD = "word";
    /**
     * 返回成功
     */
    public static final int RESULT_SUCC = 0;// 返回成功
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    
    /**
     * Shared by all instances; it is kept when leaving through the continue button and otherwise
     * cleared in onDestroy.
     */
    private static String sResultText = "";
    /**
     * 返回结果
     */
    private TextView mResultTv;
    private String url = "http://203.0.113.10:8181/vis-api.fcgi";
    private boolean mIsContinue = false;
    private ImageView mResultIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_recognition_result);
        // 设置标题文字
        setTitle(getString(R.string.recognition_result));
        setLeftText(getString(R.string.back));
        setRightText(getString(R.string.recognition_continue));
        mResultIv = (ImageView) findViewById(R.id.recognition_result_iv);
        mResultTv = (TextView) findViewById(R.id.recognition_result_tv);
        findViewById(R.id.task_save_tv).setOnClickListener(this);
        findViewById(R.id.publish_task_tv).setOnClickListener(this);
        
        // The same folder and file name that NewTaskActivity's crop request writes to.
        String path = FileOperateUtil.getFolderPath(this, 1) + File.separator + IMAGE_FILE_NAME; 
        String imageStr = getImageBase64Str(path);
        new RecognitionTask().execute(imageStr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsContinue = false;
    }

    /**
     * 将选择或拍照的图片转换为base64字符串
     *
     * @param imgPath
     * @return
     */
    private String getImageBase64Str(String imgPath) {

        // Decodes the file, shows it in mResultIv as a side effect, recompresses it as JPEG at
        // quality 100, and returns Base64 without line breaks because of NO_WRAP.
        Uri imageUri = Uri.fromFile(new File(imgPath));
        Bitmap photo = BitmapUtil.decodeUriAsBitmap(getApplicationContext(), imageUri);
        mResultIv.setImageBitmap(photo);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 以JPEG格式、100质量压缩
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try {
            // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray still works
            // afterwards.
            baos.flush();
            baos.close();
        } catch (IOException e) {
            // 文件流出问题
        }
        String photoBase64Str = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        return photoBase64Str;
    }

    /**
     * 解析json结果集
     *
     * @param js
     * @return
     */
    private String parseJsonResult(JSONObject js) {
        // Joins the words with a newline after each one: ret [{word:"a"},{word:"b"}] gives
        // "a\nb\n". It returns null for a null object, a non-zero errno, or a JSONException such
        // as a missing key.
        if (js == null) {
            return null;
        }
        try {
            int status = js.getInt(RESULT_STATUS);
            if (status == RESULT_SUCC) {
                JSONArray retArray = js.getJSONArray(RESULT_SET);
                if (retArray != null) {
                    int length = retArray.length();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < length; i++) {
                        sb.append(retArray.getJSONObject(i).getString(WORD));
                        sb.append("\n");
                    }
                    return sb.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_task_tv:
                Intent intent = new Intent(this, NewTaskActivity.class);
                // Sends the shown text, including any text appended from earlier instances, to
                // pre-fill a new task.
                intent.putExtra(NewTaskActivity.INTENT_TASK_CONTENT, mResultTv.getText());
                startActivity(intent);
                break;
            case R.id.title_right_tv:
                // mIsContinue stops onDestroy from clearing the text just saved.
                mIsContinue = true;
                sResultText = mResultTv.getText().toString();
                finish();
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        // onResume resets mIsContinue, so only a finish through the continue button keeps the
        // saved text.
        if (!mIsContinue){
            sResultText = "";
        }
        super.onDestroy();
    }

    class RecognitionTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // 初始化progressDialog
            if (progressDialog != null) {
                progressDialog = null;
            }
            // onPreExecute runs on the UI thread, so the dialog is showing before the network work
            // starts.
            progressDialog = new ProgressDialog(PhotoRecognitionResultActivity.this);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            /**
             * 向识别服务发送post请求传输相应的参数，然后返回response
             */
            HttpClientUtil httpClientUtil = new HttpClientUtil();
            // 向服务器请求的应用标识，请求参数号码
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("fromdevice", "android");
            paramMap.put("appid", "YOUR_APP_ID");
            paramMap.put("clientip", "127.0.0.0");
            paramMap.put("version", "1.0.0");
            paramMap.put("type", "st_ocrapi");
            paramMap.put("image", params[0]);
            paramMap.put("encoding", "1");
            paramMap.put("detecttype", "LocateRecognize");
            // sendPost runs on the worker thread, and its response string is passed to
            // onPostExecute on the UI thread.
            String response = httpClientUtil.sendPost(url, paramMap);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            progressDialog = null;
            // 解析返回的json字段，显示展现结果
            JSONObject resultJson;
            try {
                resultJson = new JSONObject(result);
                result = parseJsonResult(resultJson);
                // Example: if this photo yields "b\n" and sResultText holds "a\n" from an earlier
                // instance, "b\na\n" is shown; if both are empty, 未能识别 is shown. A reply that is
                // not JSON leaves the view unchanged.
                result = (result == null ? "" : result) + sResultText;
                if (!TextUtils.isEmpty(result)) {
                    mResultTv.setText(result);
                } else {
                    mResultTv.setText("未能识别");
                }
            } catch (JSONException e) {
            }
        }
    }
}
