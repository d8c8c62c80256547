/*
 * Lets the user compose a task by typing, by dictating, or by supplying a picture. Taps arrive in
 * onClick. Voice taps drive a speech recognizer through a status state machine, and its
 * RecognitionListener callbacks also advance that machine. Picture taps launch the gallery, camera
 * or crop screens through startActivityForResult. A picked gallery image is cropped into a fixed
 * JPEG file, and then PhotoRecognitionResultActivity is opened; it rebuilds the same file path and
 * reads that file. Recognition text goes into whichever of the two EditTexts has focus, and a
 * keyboard listener closes the voice panel whenever the soft keyboard appears.
 */
package com.baidu.classroom.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.classroom.R;
import com.baidu.classroom.interfaces.KeyboardListener;
import com.baidu.classroom.util.FileOperateUtil;
import com.baidu.speech.VoiceRecognitionService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 新建作业
 *
 */
public class NewTaskActivity extends BaseActivity implements KeyboardListener.KeyboardStateChangedCallBack,
        RecognitionListener {

    /**
     * 任务内容
     */
    public static final String INTENT_TASK_CONTENT = "task_content";
    /**
     * 获取本地相册图片
     */
    private static final int GALLERY_REQUEST_CODE = 1;
    /**
     * 调用照相机
     */
    private static final int CAMERA_REQUEST_CODE = 2;
    /**
     * 照相结果
     */
    private static final int RESULT_REQUEST_CODE_GALLERY = 3; // 结果
    private static final int EVENT_ERROR = 11;

    /**
     * Name of the crop output file; PhotoRecognitionResultActivity builds the same name in the
     * same folder to read the cropped image back.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    /**
     * 输入方式选择栏
     */
    private View mInputSelecteView;
    /**
     * The two possible text targets; recognition callbacks write into whichever of them currently
     * holds focus.
     */
    private EditText mTaskTitleEt;
    private EditText mTaskDescEt;
    private ImageView mVoiceIv;
    /**
     * Overlay images pulsed by startAnim while a recognition session runs, and hidden again when
     * the animation loop ends.
     */
    private ImageView mLayer1;
    private ImageView mLayer2;
    private Uri mImageUri;

    private KeyboardListener mKeyboardListener;
    private View mVoiceSectionView;
    /**
     * Created on the first tap of the record layer and reused for every later session.
     */
    private SpeechRecognizer mSpeechRecognizer;

    /**
     * Recognition states kept in mStatus; the value 1 is not used. Callbacks move the state
     * forward, and taps in onClick start, stop or cancel depending on the current state.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_WAITING_READY = 2;
    public static final int STATUS_READY = 3;
    public static final int STATUS_SPEAKING = 4;
    public static final int STATUS_RECONIGNITION = 5;
    private String galleryImagePath;
    private int mStatus = STATUS_NONE;
    /**
     * Read at the end of each animation cycle: false restarts the pulse and true hides both
     * layers. It is set true only by onEndOfSpeech and reset to false when a new session starts.
     */
    private boolean mIsStopAnim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_create);
        // initView must run first because initData writes into mTaskDescEt, which initView looks
        // up.
        initView();
        
        initData();
    }

	private void initData() {
        Intent intent = getIntent();
        if (intent != null){
            // Text passed in under INTENT_TASK_CONTENT, such as the OCR text sent by
            // PhotoRecognitionResultActivity's publish button, pre-fills the description; a
            // missing or empty extra leaves the field blank.
            String taskContent = intent.getStringExtra(INTENT_TASK_CONTENT);
            if (!TextUtils.isEmpty(taskContent)){
                mTaskDescEt.setText(taskContent);
            }
        }
    }

    /**
     * 初始化view
     *
     */
    private void initView() {
        // 设置标题文字
        setTitle(getString(R.string.task_content));
        setLeftText(getString(R.string.cancel));
        setRightText(getString(R.string.finish));
        mTaskTitleEt = (EditText) findViewById(R.id.task_title_et);
        mTaskDescEt = (EditText) findViewById(R.id.task_description_et);
        mInputSelecteView = findViewById(R.id.task_input_select_ll);
        mVoiceSectionView = findViewById(R.id.input_voice_section_rl);
        // The record layer and every input icon report to this activity's onClick.
        findViewById(R.id.start_reco_layer_iv3).setOnClickListener(this);
        mLayer1 = (ImageView) findViewById(R.id.start_reco_layer_iv1);
        mLayer2 = (ImageView) findViewById(R.id.start_reco_layer_iv2);
        findViewById(R.id.input_voice_iv).setOnClickListener(this);
        findViewById(R.id.input_record_iv).setOnClickListener(this);
        findViewById(R.id.input_picture_iv).setOnClickListener(this);
        findViewById(R.id.input_camera_iv).setOnClickListener(this);
        findViewById(R.id.input_file_iv).setOnClickListener(this);
        findViewById(R.id.input_text_iv).setOnClickListener(this);
        // 键盘监听
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        
        // The decor view and display metrics go to KeyboardListener, which is registered as a
        // global layout listener, so it is consulted on every layout pass and reports through
        // onKeyboardShowing and onKeyboardHidden.
        mKeyboardListener = new KeyboardListener(getWindow().getDecorView(), displaysMetrics,this);
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(mKeyboardListener);
    }

    /**
     * Checks the title field before the description field, and returns null when neither has
     * focus.
     */
    private EditText getFocusEditText() {
        if (mTaskTitleEt.isFocused()) {
            return mTaskTitleEt;
        }
        if (mTaskDescEt.isFocused()) {
            return mTaskDescEt;
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground requests the keyboard for the title field and shows the
        // input selection bar.
        popKeyBoard(mTaskTitleEt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_voice_iv:// 语音输入
                // The panel stays open only until the keyboard next appears, because
                // onKeyboardShowing hides it.
                mVoiceSectionView.setVisibility(View.VISIBLE);
                hideSoftInput(mTaskTitleEt);
                break;
            case R.id.input_record_iv:// 录音
            	hideSoftInput(mTaskTitleEt);
                break;
            case R.id.input_picture_iv:// 图像选择
                Intent localIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The chosen image comes back in onActivityResult under GALLERY_REQUEST_CODE.
                startActivityForResult(localIntent, GALLERY_REQUEST_CODE);
                break;
            case R.id.input_camera_iv:// 拍照
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                break;
            case R.id.input_file_iv:// 文件
                break;
            case R.id.input_text_iv:// 文字识别
                startActivity(new Intent(this, PhotoRecognitionActivity.class));
                break;
            case R.id.title_right_tv:// 发布作业
                Intent publishIntent = new Intent(this, EditTaskActivity.class);
                startActivity(publishIntent);
                break;
            case R.id.start_reco_layer_iv3: 
            	// The recognizer is bound to the bundled VoiceRecognitionService component, and
            	// this activity receives all of its callbacks.
            	if (null == mSpeechRecognizer) { 
            		mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this, 
                        new ComponentName(this, VoiceRecognitionService.class));
            		mSpeechRecognizer.setRecognitionListener(this);
                }
                
                // From NONE a tap starts listening and the pulse. While waiting or ready a tap
                // cancels. While speaking, a tap stops capture so that what was said can still be
                // recognized. During recognition a tap cancels. Example: NONE tap gives
                // WAITING_READY, onReadyForSpeech gives READY, onBeginningOfSpeech gives SPEAKING,
                // a tap gives RECONIGNITION, and onResults returns to NONE.
                switch (mStatus) {
                case STATUS_NONE:
                    start();
                    mLayer1.setVisibility(View.VISIBLE);
                    mLayer2.setVisibility(View.VISIBLE);
                    startAnim(mLayer1);
                    startAnim(mLayer2);
                    mStatus = STATUS_WAITING_READY;
                    // Cleared so that the pulse keeps looping until onEndOfSpeech ends it.
                    mIsStopAnim = false;
                    break;
                case STATUS_WAITING_READY:
                    cancel();
                    mStatus = STATUS_NONE;
                    break;
                case STATUS_READY:
                    cancel();
                    mStatus = STATUS_NONE;
                    break;
                case STATUS_SPEAKING:
                    // stopListening ends audio capture but still lets results arrive through
                    // onResults or onError.
                    stop();
                    mStatus = STATUS_RECONIGNITION;
                    break;
                case STATUS_RECONIGNITION:
                    cancel();
                    mStatus = STATUS_NONE;
                    break;
                default:
                    break;
                }
            	break;
        }
    }
    
    
	
    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result except RESULT_CANCELED is handled, so any other result code is treated like
        // RESULT_OK.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case GALLERY_REQUEST_CODE:
                    Uri originalUri = data.getData();// 获得图片的uri
                    String[] proj = {
                        MediaStore.Images.Media.DATA
                    };
                    // The picker's content URI is resolved to a file path through the media DATA
                    // column, then wrapped as a file URI for the crop request.
                    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    galleryImagePath = cursor.getString(column_index);
                    mImageUri = Uri.fromFile(new File(galleryImagePath));
                    
                    // The crop result returns under RESULT_REQUEST_CODE_GALLERY, and that case
                    // opens the result screen with an empty intent, because the screen reads the
                    // cropped file itself.
                    cropCameraUri(mImageUri, RESULT_REQUEST_CODE_GALLERY);
                    break;
                case RESULT_REQUEST_CODE_GALLERY:
                    Intent intent = new Intent(this, PhotoRecognitionResultActivity.class);
                    startActivity(intent); 
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Builds an implicit crop request that writes a JPEG into folder 1 from FileOperateUtil.
     * Because return-data is false, the image is delivered only through the EXTRA_OUTPUT file and
     * not as a bitmap extra.
     */
    private void cropCameraUri(Uri uri,int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        String mHeadPath = "file://" + FileOperateUtil.getFolderPath(this, 1) + File.separator + IMAGE_FILE_NAME; 
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(mHeadPath));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 输出格式
        intent.putExtra("noFaceDetection", true); // 取消人脸识别
        startActivityForResult(intent, requestCode);// 启动裁剪
    }
    
    /**
     * 开启语音识别动画
     */
    private void startAnim(final View view) {
        Animation anim = AnimationUtils.loadAnimation(NewTaskActivity.this, R.anim.anim_voice_working);
        anim.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting from onAnimationEnd makes an endless loop. The flag is checked only
                // when a cycle finishes, so the layers disappear at the end of the current cycle,
                // not immediately.
                if(!mIsStopAnim){               
                    view.startAnimation(animation);
                }else{
                    mLayer1.setVisibility(View.GONE);
                    mLayer2.setVisibility(View.GONE);
                }
            }
        });
        view.startAnimation(anim);
    }
    

    /**
     * Fills the recognizer intent with cue sound resources and with optional settings from the
     * default SharedPreferences. For string settings, only the trimmed text before the first comma
     * is kept: a stored "16000,16k" becomes "16000".
     */
    public void bindParams(Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        intent.putExtra("sound_start", R.raw.bdspeech_recognition_start);
        intent.putExtra("sound_end", R.raw.bdspeech_speech_end);
        intent.putExtra("sound_success", R.raw.bdspeech_recognition_success);
        intent.putExtra("sound_error", R.raw.bdspeech_recognition_error);
        intent.putExtra("sound_cancel", R.raw.bdspeech_recognition_cancel);
        // Unlike the settings below, infile is passed even when the trimmed value is empty.
        if (sp.contains("infile")) {
            String tmp = sp.getString("infile", "").replaceAll(",.*", "").trim();
            intent.putExtra("infile", tmp);
        }
        // outfile is a boolean switch; when it is true, a fixed PCM path is passed.
        if (sp.getBoolean("outfile", false)) {
            intent.putExtra("outfile", "sdcard/outfile.pcm");
        }
        if (sp.contains("sample")) {
            String tmp = sp.getString("sample", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                // A non-numeric sample value makes Integer.parseInt throw NumberFormatException
                // here.
                intent.putExtra("sample", Integer.parseInt(tmp));
            }
        }
        if (sp.contains("language")) {
            String tmp = sp.getString("language", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                intent.putExtra("language", tmp);
            }
        }
        if (sp.contains("nlu")) {
            String tmp = sp.getString("nlu", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                intent.putExtra("nlu", tmp);
            }
        }
        if (sp.contains("vad")) {
            String tmp = sp.getString("vad", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                intent.putExtra("vad", tmp);
            }
        }
    }

    // 开始识别
    private void start() {
        Intent intent = new Intent();
        bindParams(intent);
        // The intent carries only the extras from bindParams; progress and results come back
        // through the RecognitionListener methods below.
        mSpeechRecognizer.startListening(intent);
    }

    // 停止倾听说话
    private void stop() {
        mSpeechRecognizer.stopListening();
    }

    // 取消倾听说话
    private void cancel() {
        // Discards the session without results and resets mStatus to NONE itself.
        mSpeechRecognizer.cancel();
        mStatus = STATUS_NONE;
    }

    /**
     * 弹出键盘
     *
     */
    private void popKeyBoard(final EditText editText) {
        if (this != null || !isFinishing()) {
            // Unless the window's soft input mode already keeps the keyboard visible, the keyboard
            // is requested after 300 ms on a Timer thread, and any exception there is swallowed.
            if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        try {
                            InputMethodManager inputManager = (InputMethodManager) editText
                                    .getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(editText, 0);
                        } catch (Exception e) {

                        }
                    }
                }, 300);
            }
            // The input selection bar is shown at once, without waiting for the timer.
            mInputSelecteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 去掉系统键盘
     *
     */
    private void hideSoftInput(final EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the field's window token is used, so any field in this window would close the
        // keyboard the same way.
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void onKeyboardShowing() {
        // Opening the keyboard closes the voice panel; tapping the voice icon opens it again.
        if (mVoiceSectionView != null && 
                mVoiceSectionView.getVisibility() == View.VISIBLE){
            mVoiceSectionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyboardHidden() {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        mStatus = STATUS_READY;
    }

    @Override
    public void onBeginningOfSpeech() {
        mStatus = STATUS_SPEAKING;
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        // Speech has ended but results are still pending; setting mIsStopAnim lets the pulse
        // finish its current cycle and then hide.
        mStatus = STATUS_RECONIGNITION;
        mIsStopAnim = true;
    }

    @Override
    public void onError(int error) {
        // Returning to NONE makes the next tap start a fresh session. Known codes map to a Chinese
        // label followed by the number, so ERROR_NETWORK gives 网络问题:2; an unknown code gives only
        // a colon and the number.
        mStatus = STATUS_NONE;
        StringBuilder sb = new StringBuilder();
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                sb.append("音频问题");
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                sb.append("连接超时");
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                sb.append("网络问题");
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                sb.append("权限不足");
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                sb.append("没有匹配的识别结果");
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                sb.append("引擎忙");
                break;
            case SpeechRecognizer.ERROR_SERVER:
                sb.append("服务端错误");
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                sb.append("其它客户端错误");
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                sb.append("没有语音输入");
                break;
            default:
                break;
        }
        sb.append(":" + error);
        EditText editText = getFocusEditText();
        editText.setText("识别失败：" + sb.toString());
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onResults(Bundle results) {
        EditText editText = getFocusEditText();
        mStatus = STATUS_NONE;
        // nbest holds the candidates best first. Each setText below replaces the text before it,
        // so the field ends up holding nbest.get(0). origin_result is pretty-printed with an
        // indent of 4 only when it parses as JSON.
        ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        editText.setText("识别成功："
                + Arrays.toString(nbest.toArray(new String[nbest.size()])));
        String json_res = results.getString("origin_result");
        try {
            editText.setText("origin_result=\n"
                    + new JSONObject(json_res).toString(4));
        } catch (Exception e) {
            editText.setText("origin_result=[warning: bad json]\n" + json_res);
        }
        editText.setText("开始");
        editText.setText(nbest.get(0));
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        EditText editText = getFocusEditText();
        ArrayList<String> nbest = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Each partial hypothesis overwrites the focused field as it arrives; an empty list leaves
        // the field as it is, and onResults later writes the final text.
        if (nbest.size() > 0) {
            editText.setText( nbest.get(0));
        }
    }
}
