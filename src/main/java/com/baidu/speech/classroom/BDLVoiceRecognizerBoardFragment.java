/*
 * Drives the voice recording board: a tap on the icon switches between idle and recording.
 * Starting a session checks the RECORD_AUDIO permission, switches the icon to an animation, shows
 * the timer, and sends asr.cancel and then asr.start to the speech SDK's event manager. It also
 * starts a one-second Timer whose ticks post messages to a Handler, which refreshes the
 * elapsed-time text. The SDK reports back through onEvent, where partial and final texts are read
 * from results_recognition and passed to the listener. The event manager is created in onCreate
 * and unregistered in onDestroy.
 */
package com.baidu.speech.classroom;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.evrira.doyao.common.widget.Toasts;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BDLVoiceRecognizerBoardFragment extends Fragment implements EventListener {
    private static String TAG = "BDLVoiceRecognizer";
    
    private ImageView mClickIcon;
    private TextView mTimingTv, mOPTipTv;
    
    private AnimationDrawable mAnimDrawable;
    private Drawable mNormalDrawable;//正常初始状态的背景图(平的图)
    /**
     * Created in onCreate; the click handler, stopReco and onDestroy all use it, so they rely on
     * onCreate having run.
     */
    private EventManager mAsrEventManager;
    
    /**
     * Holds one final result plus its separator; it is replaced by a new builder after each
     * asr.finish.
     */
    private StringBuilder mVoiceTextResult = new StringBuilder();
    
    /**
     * The icon click handler treats a non-null timer as a running session and a null one as idle.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Set by startTimer after scheduling and reset to 0 by stopTimer.
     */
    private long mStartRecognizeTime;
    
    private OnBDLVoiceRecognizeListener mOnBDLVoiceRecognizeListener;
    
    public void setOnBDLVoiceRecognizeListener(OnBDLVoiceRecognizeListener listener) {
        mOnBDLVoiceRecognizeListener = listener;
    }
    
    private static final int EVENT_ERROR = 11;
    private static final int MSG_ID_START_ANIM1 = 100;
    private WorkHandler mHandler = new WorkHandler(this);
    
    /**
     * Holds the fragment through a weak reference so queued tick messages do not keep a destroyed
     * fragment alive; once it is collected, messages are dropped.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<Fragment> mWr = null;
        
        public WorkHandler(Fragment activity) {
            mWr = new WeakReference<>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BDLVoiceRecognizerBoardFragment activity = (BDLVoiceRecognizerBoardFragment) mWr.get();
            if (activity != null) {
                switch (msg.what) {
                    //每秒刷新识别计时
                    case MSG_ID_START_ANIM1: {
                        // Runs on the handler's looper thread, not the timer thread, so the view
                        // can be changed here.
                        activity.mTimingTv.setText(activity.recognizeTimeDuration());
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Gives elapsed time as minutes:seconds, each at least two digits; e.g. 75,400 ms gives 75.4
     * s, cut to 75, so minute 1 and second 15 give "01:15". Minutes are not wrapped, so 125
     * minutes prints "125". A zero or negative duration gives "00:00".
     */
    public String recognizeTimeDuration() {
        long timeDuration = System.currentTimeMillis() - mStartRecognizeTime;
        if (timeDuration <= 0) { return "00:00"; }
        
        DecimalFormat df = new DecimalFormat("##00");
        long second = (long) (timeDuration * 1f / 1000) % 60;
        long minute = (long) (timeDuration * 1f / 1000) / 60;
        return df.format(minute) + ":" + df.format(second);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnimDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.voice_volume_animation);
        mNormalDrawable = getResources().getDrawable(R.drawable.voice_volume_1_blue);
        
        // 初始化EventManager对象
        mAsrEventManager = EventManagerFactory.create(getActivity(), "asr", "2.1");
        // 注册自己的输出事件类
        mAsrEventManager.registerListener(this);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so its layout params are set here: full width and content
        // height.
        View view = inflater.inflate(R.layout.fragment_voice_recognizer_board, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        mClickIcon = (ImageView) view.findViewById(R.id.vr_click_icon);
        mClickIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //停止
                if (mTimer != null) {
                    // Resets the views and timer first, then cancels the SDK session.
                    resetUI();
                    stopRecognizer();
                } else//开始
                {
                    boolean hasAuthorizedRecord = true;
                    
                    int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.RECORD_AUDIO);
                    if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                        hasAuthorizedRecord = false;
                    } else {
                        hasAuthorizedRecord = true;
                    }
                    
                    if (!hasAuthorizedRecord) {
                        Toasts.show(getContext(), "无法开启语音识别，请检查权限");
                    } else {
                        if (mAnimDrawable != null) {
                            // AnimationDrawable.start() has no effect while the animation runs, so
                            // stopping first makes it restart from the first frame.
                            mAnimDrawable.stop();
                            mClickIcon.setImageDrawable(mAnimDrawable);
                            mAnimDrawable.start();
                        }
                        mTimingTv.setVisibility(View.VISIBLE);
                        mOPTipTv.setText("识别中，点击停止");
                        
                        startRecognizer();
                        startTimer();
                    }
                }
            }
        });
        
        // Bound after the listener is set, which works because the listener only reads these views
        // on a later click.
        mTimingTv = (TextView) view.findViewById(R.id.vr_timing_tip_tv);
        mOPTipTv = (TextView) view.findViewById(R.id.vr_op_tip_tv);
        
        return view;
    }
    
    /**
     * Ends a running session and returns the board to idle, as a tap on a running board does.
     */
    public void stop() {
        resetUI();
        stopRecognizer();
    }
    
    //重置
    public void resetUI() {
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }
        if (mNormalDrawable != null) {
            mClickIcon.setImageDrawable(mNormalDrawable);
        }
        mTimingTv.setVisibility(View.INVISIBLE);
        mOPTipTv.setText("点击说话");
        
        stopTimer();
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 必须与registerListener成对出现，否则可能造成内存泄露
        stopReco();
        stopTimer();
        mAsrEventManager.unregisterListener(this);
    }
    
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    
    //------------------------------- Timer ----------------------------
    
    public void startTimer() {
        // A cancelled Timer cannot be scheduled again, so stopTimer drops the old Timer and task
        // first; both fields are then null, and new ones are always made below.
        stopTimer();
        
        if (mTimer == null) {
            mTimer = new Timer();
        }
        
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = MSG_ID_START_ANIM1;
                    mHandler.sendMessage(msg);
                }
            };
        }
        
        
        // Ticks run on the Timer's own thread and only post a message; the Handler updates the
        // view.
        mTimer.schedule(mTimerTask, 0, 1000);//延迟0毫秒，循环打印的间隔1000毫秒
        
        mStartRecognizeTime = System.currentTimeMillis();
    }
    
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        
        mStartRecognizeTime = 0;
    }
    
    //------------------------------- baidu asr ----------------------------
    private void startRecognizer() {
        try {
            startReco();
            if (mOnBDLVoiceRecognizeListener != null) {
                mOnBDLVoiceRecognizeListener.onRecognizeResultStart();
            }
        } catch (Exception exp) {
            //抛出失败事件
            print("startRecognizer error");
            if (mOnBDLVoiceRecognizeListener != null) {
                mOnBDLVoiceRecognizeListener.onRecognizeResultFailed("开启语音识别失败");
            }
            resetUI();
            stopRecognizer();
            Toasts.show(getActivity(), "开启语音识别失败");
            exp.printStackTrace();
        }
    }
    
    private void stopRecognizer() {
        stopReco();
    }
    
    private void print(String info) {
        
        Log.d(TAG, "----" + info);
    }
    
    
    void startReco() throws JSONException {
        //开始识别:asr.start
        
        JSONObject params = new JSONObject();
        // Each session writes its audio to a new .pcm file named after the current time in
        // milliseconds, in a folder on external storage that is created if missing.
        File directory = new File(Environment.getExternalStorageDirectory(), "carlife_log");
        directory.mkdirs();
        params.put("outfile", new File(directory, System.currentTimeMillis() + ".pcm").toString());
        params.put("url", "http://vse.baidu.com/echo.fcgi");
        params.put("pid", Constant.PID);
        // The sound_* entries pass raw resource ids for the prompt sounds the SDK plays at each
        // stage.
        params.put("sound_start", R.raw.bdspeech_recognition_start);
        params.put("sound_end", R.raw.bdspeech_speech_end);
        params.put("sound_success", R.raw.bdspeech_recognition_success);
        params.put("sound_cancel", R.raw.bdspeech_recognition_cancel);
        params.put("sound_error", R.raw.bdspeech_recognition_error);
        params.put("decoder", 0);
        params.put("vad", "model-vad");
        params.put("vad.endpoint-timeout", 0);
        //先取消后加载引擎
        mAsrEventManager.send("asr.cancel", null, null, 0, 0);
        mAsrEventManager.send("asr.start", params.toString(), null, 0, 0);
    }
    
    
    /**
     * Sends the same cancel that startReco sends before each start; used by stopRecognizer and
     * onDestroy.
     */
    private void stopReco() {
        //取消识别:asr.cancel
        mAsrEventManager.send("asr.cancel", null, null, 0, 0);
    }
    
    
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        print("on event: name: " + name + "params: " + params);
        try {
            if ("asr.finish".equals(name) || "asr.partial".equals(name)) {
                JSONObject json = new JSONObject(params);
                
                // org.json throws a JSONException rather than returning null when the key is
                // missing, so that case ends in the catch block.
                JSONArray results = json.getJSONArray("results_recognition");
                if (results != null && results.length() > 0) {
                    //部分或者最终结果
                    String oneBestResult;
                    // The first entry is taken as the best result.
                    oneBestResult = results.getString(0);
                    print(oneBestResult);
                    if ("asr.finish".equals(name)) {
                        //最终结果
                        String showTextText = oneBestResult;
                        // A final result gets a full-width comma before it is sent, e.g. "abc" is
                        // sent as "abc，", which keeps later finals apart in the activity's text.
                        mVoiceTextResult.append(showTextText);
                        mVoiceTextResult.append("，");
                        String none_silent_text = null;
                        none_silent_text = mVoiceTextResult.toString();
                        print(none_silent_text);
                        if (mOnBDLVoiceRecognizeListener != null) {
                            mOnBDLVoiceRecognizeListener.onRecognizeResultEnd(none_silent_text);
                        }
                        mVoiceTextResult = new StringBuilder();
                    } else if ("asr.partial".equals(name)) {
                        //部分结果
                        String  showTextText= oneBestResult;
                        print(showTextText);
                        if (mOnBDLVoiceRecognizeListener != null) {
                            // Partial text is sent as it is, with no separator.
                            mOnBDLVoiceRecognizeListener.onRecognizeResultSpelling(showTextText);
                        }
                    }
                }
            }
        } catch (Exception e) {
            //抛出失败事件
            print("onEvent error");
            resetUI();
            stopRecognizer();
            Toasts.show(getActivity(), "语音识别失败");
            e.printStackTrace();
        }
    }
    
}
