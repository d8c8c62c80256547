/*
 * Hosts the voice-recording panel: a RecorderButton toggles recording, a TextView shows elapsed
 * mm:ss and a RecorderWaveView shows level bars. A click starts or stops depending on whether
 * mTimer exists; starting checks the RECORD_AUDIO permission, then starts the one-second timer,
 * the button animation and the VoiceRecorder. The fragment registers itself as the recorder's
 * OnVoiceRecorderListener, forwards every callback to an optional outer listener, feeds level
 * bytes to the wave view and resets the panel on failure. Timer ticks run on a background thread
 * and reach the views through WorkHandler, which holds the fragment weakly.
 */
package com.baidu.classroom.voiceRecord;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrira.doyao.common.widget.Toasts;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecoderFragment extends Fragment implements OnVoiceRecorderListener {

    private RecorderButton mClickIcon;
    private TextView mTimingTv;
    private TextView mOPTipTv;

    private static String TAG = "BDLVoiceRecognizer";
    private static final int EVENT_ERROR = 11;
    private VoiceRecorder mVoiceRecorder;

    /**
     * Doubles as the recording flag: the click handler treats a non-null timer as recording in
     * progress.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Wall-clock start in milliseconds; 0 when stopped.
     */
    private long mStartRecognizeTime;
    private static final int MSG_ID_START_ANIM1 = 100;

    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the fragment.
     */
    private WorkHandler mHandler = new WorkHandler(VoiceRecoderFragment.this);

    private StringBuilder mVoiceTextResult = new StringBuilder();

    private RecorderWaveView mRecorderWaveView;

    /**
     * 识别计时
     */
    public String recognizeTimeDuration() {
        String recognizeTimeDuration;
        long durationTime = System.currentTimeMillis() - mStartRecognizeTime;
        if (durationTime <= 0) {
            recognizeTimeDuration = "00:00";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("##00");
            // Seconds are truncated, not rounded: 999 ms shows 00:00, and 125,000 ms gives min 2
            // and sec 5, formatted with at least two digits as 02:05.
            long sec = (long) (durationTime * 1.0f / 1000) % 60;
            long min = (long) (durationTime * 1.0f / 1000) / 60;
            recognizeTimeDuration = decimalFormat.format(min) + ":" + decimalFormat.format(sec);
        }
        return recognizeTimeDuration;
    }

    public void setOnVoiceRecorderListener(OnVoiceRecorderListener onVoiceRecorderListener) {
        mOnVoiceRecorderListener = onVoiceRecorderListener;
    }

    /**
     * Runs the same steps as the click handler's stop branch, for callers outside the fragment.
     */
    public void stop() {
        resetUI();
        stopReco();
        mClickIcon.stopRecord();
        mOPTipTv.setVisibility(View.VISIBLE);
        mRecorderWaveView.setVisibility(View.GONE);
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recorder exists from onCreate onward, before any view, so onDestroy can stop it even
        // if no view was created.
        mVoiceRecorder = new VoiceRecorder(getContext());
        mVoiceRecorder.setOnVoiceRecorderListener(this);
    }

    private OnVoiceRecorderListener mOnVoiceRecorderListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are not applied; the explicit
        // params set full width and wrapped height.
        View view = inflater.inflate(R.layout.fragment_voice_recorder_board, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecorderWaveView = (RecorderWaveView) view.findViewById(R.id.vr_wave_view);
        mClickIcon = (RecorderButton) view.findViewById(R.id.vr_click_icon);
        mClickIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A live timer means recording is in progress, so this branch stops everything.
                if (mTimer != null) {
                    resetUI();
                    stopReco();
                    mClickIcon.stopRecord();
                    mOPTipTv.setVisibility(View.VISIBLE);
                    mRecorderWaveView.setVisibility(View.GONE);
                } else {
                    boolean permissionOff = false;
                    int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);// 检查权限
                    // Only checks the permission; when it is denied, a toast is shown and nothing
                    // starts.
                    if (permission == PackageManager.PERMISSION_DENIED) {
                        permissionOff = true;
                    }

                    //如果所需权限开关都打开则开始识别
                    if (!permissionOff) {
                        mTimingTv.setVisibility(View.VISIBLE);
                        mOPTipTv.setVisibility(View.GONE);
                        mRecorderWaveView.setVisibility(View.VISIBLE);
                        // The timer starts before the recorder, so the clock counts from the
                        // click.
                        startTimer();
                        mClickIcon.startRecord();
                        startReco();
                    } else {
                        Toasts.show(getContext(), "无法开启录音，请检查权限");
                    }
                }
            }
        });
        mTimingTv = (TextView) view.findViewById(R.id.vr_timing_tip_tv);
        mOPTipTv = (TextView) view.findViewById(R.id.vr_op_tip_tv);
        return view;
    }

    public void resetUI() {
        mTimingTv.setVisibility(View.INVISIBLE);
        mOPTipTv.setVisibility(View.VISIBLE);
        mRecorderWaveView.setVisibility(View.GONE);
        // Stopping the timer nulls mTimer, which sends the next click to the start branch.
        stopTimer();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer here ends the tick messages along with the recording.
        stopReco();
        stopTimer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 开始一个重复性定时器
     */
    public void startTimer() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so the previous pair is
        // cancelled, nulled and then recreated below.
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
        // Fires immediately and then every 1,000 ms, each run posting MSG_ID_START_ANIM1 so the
        // clock text is refreshed.
        mTimer.schedule(mTimerTask, 0, 1000);
        mStartRecognizeTime = System.currentTimeMillis();
    }

    /**
     * 停止重复性定时器
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        // Reset to 0 so the next session measures from a fresh start time.
        mStartRecognizeTime = 0;
    }

    private void print(String msg) {
        Log.d(TAG, "----" + msg);
    }

    void startReco() {
        mVoiceRecorder.startRecord();
    }

    private void stopReco() {
        mVoiceRecorder.stopRecord();
    }

    @Override
    public void oRecordStart(String fileName, String filepath) {
        if (mOnVoiceRecorderListener != null) {
            mOnVoiceRecorderListener.oRecordStart(fileName, filepath);
        }
    }

    @Override
    public void onRecordEnd(String fileName, String filepath) {
        if (mOnVoiceRecorderListener != null) {
            mOnVoiceRecorderListener.onRecordEnd(fileName, filepath);
        }
    }

    @Override
    public void onRecordFailed(String msg) {
        if (mOnVoiceRecorderListener != null) {
            mOnVoiceRecorderListener.onRecordFailed(msg);
        }
        // After forwarding, the fragment stops the recorder, resets the panel and animates the
        // button back to its idle circle.
        stopReco();
        resetUI();
        mClickIcon.stopRecord();
    }

    @Override
    public void onRecordDbArrayUpdate(byte[] bytes) {
        if (mOnVoiceRecorderListener != null) {
            mOnVoiceRecorderListener.onRecordDbArrayUpdate(bytes);
        }
        // Passed on so the wave bars redraw with each update.
        mRecorderWaveView.updateVisualizer(bytes);
    }

    private static class WorkHandler extends Handler {
        /**
         * The weak reference keeps a queued tick from holding the fragment alive; once the
         * reference is cleared, the message does nothing.
         */
        private WeakReference<Fragment> mWr = null;

        public WorkHandler(Fragment activity) {
            mWr = new WeakReference<Fragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VoiceRecoderFragment activity = (VoiceRecoderFragment) mWr.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_ID_START_ANIM1: {
                        // Recomputes the elapsed time from mStartRecognizeTime on each tick
                        // instead of counting ticks.
                        activity.mTimingTv.setText(activity.recognizeTimeDuration());
                        break;
                    }
                    default:
                }
            }
        }
    }

}
