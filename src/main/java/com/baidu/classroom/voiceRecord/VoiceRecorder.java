/*
 * Records microphone audio to an AMR-NB file. The file name comes from the current time, and the
 * directory depends on how much external storage is free. startRecord builds a fresh
 * MediaRecorder, starts it, and then starts a Timer. Every 10 ms the timer samples the amplitude
 * as decibels into a shared 32-byte buffer, and each filled buffer is copied and posted through a
 * Handler to the listener. stopRecord stops the timer and then the recorder and reports the end.
 * The info and error callbacks report failures to the listener and show a toast.
 */
package com.baidu.classroom.voiceRecord;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.utils.FileUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

	public static final String TAG = "VoiceRecorder";
	private boolean mIsRecording;
	private String mOutputFilePath;
	private String mOutputFileName;
	private Context mContext;
	private OnVoiceRecorderListener mOnVoiceRecorderListener;
	
	/**
	 * Reference amplitude for the decibel ratio; at 1 the ratio is just the raw amplitude.
	 */
	private int BASE = 1;
	private int dbArraySize = 32;
	/**
	 * Circular sample buffer filled by the timer task; currentDBIndex is the next slot to write,
	 * from 0 to dbArraySize - 1.
	 */
	private byte[] bytes;
	private int currentDBIndex;
	
	private Timer mTimer;
    private TimerTask mTimerTask;
	
	private static final int MSG_ID_START_ANIM1 = 100;
	
	private MediaRecorder mRecorder;
	private WorkHandler mHandler;
	/**
	 * Holds the recorder only weakly, so queued messages do not keep it reachable; messages
	 * arriving after it is collected are dropped.
	 */
	private static class WorkHandler extends Handler {

		private WeakReference<VoiceRecorder> mWr = null;

		public WorkHandler(VoiceRecorder instance) {
			mWr = new WeakReference<VoiceRecorder>(instance);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			VoiceRecorder instance = mWr.get();
			if (instance != null) {
				switch (msg.what) {
				case MSG_ID_START_ANIM1:
					if (instance.mOnVoiceRecorderListener != null) {
						instance.mOnVoiceRecorderListener.onRecordDbArrayUpdate((byte[]) msg.obj);
					}
					break;

				default:
					break;
				}
			}
		}
	}

	public VoiceRecorder(Context context) {
		mContext = context;
		mHandler = new WorkHandler(this);
		bytes = new byte[dbArraySize];
	}

	public void setOnVoiceRecorderListener(OnVoiceRecorderListener listener) {
		mOnVoiceRecorderListener = listener;
	}

	public String getStoredDir() {
		// Free bytes divided by 1048576 gives MiB; with 8 MiB free the result is 8, below 10, so
		// internal storage is chosen.
		float availableSpareSize = (float) FileUtils.getSDCardFreeSpace()*1.0f / 1048576.0f;// sd卡剩余存储
		
		if (availableSpareSize < 10) {
			return Constant.APP_VOICE_RECORD_PATH;// 内部存储
		} else {
			return Constant.SDCARD_VOICE_RECORD_PATH;// SD卡
		}
	}

	public String newRecordFileName() {
		Date date = new Date(System.currentTimeMillis());
		// A quoted literal prefix followed by 14 digits from year to second; two recordings
		// started in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'录音'yyyyMMddHHmmss", Locale.getDefault());
		String fileStr = dateFormat.format(date) + ".amr";
		return fileStr;
	}

	/**
	 * getMaxAmplitude gives the peak since the previous call; an amplitude of 1000 yields 20 *
	 * log10(1000) = 60 dB, while ratios of 1 or less and any exception give 0.
	 */
	public double getMicDbStatus() {
		double ratio = 0;
		if (mRecorder != null) {
			try {
				ratio = (double)mRecorder.getMaxAmplitude()/(double)BASE;
				  double db = 0;// 分贝
				  if (ratio>1)
				     db = 20 * Math.log10(ratio);
				  return db;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}
	
	/**
	 * Converts the peak to 10 * log10 and divides by 7 in integers; 1000 gives 30, then 4. A zero
	 * peak skips the log, which would be negative infinity.
	 */
	public int getVolumn(){
		int mVolumn = 0;
		if((null != mRecorder) && (mIsRecording)){
			mVolumn = mRecorder.getMaxAmplitude();
			if (mVolumn != 0){
				mVolumn = (int) (10 * Math.log(mVolumn) / Math.log(10));  
			    mVolumn = mVolumn / 7; 
			}
		}
		return mVolumn;
	}

	/**
	 * Any previous recorder is released first. Source, then output format, then encoder is the
	 * order MediaRecorder requires.
	 */
	private void initRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
		}
		mRecorder = new MediaRecorder();
		mRecorder.setOnErrorListener(this);
		mRecorder.setOnInfoListener(this);
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 设置输出格式
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置编码格式
	}

	public void startRecord() {
		// The flag is set before anything can fail, so the catch block must clear it again.
		mIsRecording = true;

		try {
			mOutputFileName = newRecordFileName();
			mOutputFilePath = getStoredDir() + mOutputFileName;

			initRecorder();
			// The output file must be set before prepare, and start only after prepare.
			mRecorder.setOutputFile(mOutputFilePath);
			mRecorder.prepare();

			mRecorder.start();

			// Sampling begins only once start has succeeded, so the timer never reads a recorder
			// that failed to start.
			startTimer();

			Log.d(TAG, "start voice record, file: " + mOutputFilePath);

			if (mOnVoiceRecorderListener != null) {
				mOnVoiceRecorderListener.oRecordStart(mOutputFileName, mOutputFilePath);
			}
		} catch (IOException | RuntimeException e) {
			// On any failure the recorder is released and nulled, so later calls see no recorder,
			// and the listener hears of the failure before the toast.
			e.printStackTrace();
			mIsRecording = false;
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
			String errmsg = "开启录音失败";
			if (mOnVoiceRecorderListener != null) {
				mOnVoiceRecorderListener.onRecordFailed(errmsg);
			}
			stopTimer();
			Toasts.show(mContext,errmsg);
		}
	}

	public String stopRecord() {
		// The path is captured before it is cleared below. It is returned even when no recorder
		// exists, and it is null if nothing was ever started.
		String path = mOutputFilePath;

		// Sampling stops before the recorder is stopped and released.
		stopTimer();

		if (mRecorder != null) {
			// A stop that throws (nothing was recorded) is not reported as a finished recording.
			boolean stopped = true;
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
				stopped = false;
			}
			mRecorder.release();

			if (stopped && mOnVoiceRecorderListener != null) {
				mOnVoiceRecorderListener.onRecordEnd(mOutputFileName, mOutputFilePath);
			}

			mRecorder = null;
			mIsRecording = false;
			mOutputFilePath = null;

			// Uses the captured path because mOutputFilePath has just been cleared.
			Log.d(TAG, "stop voice record file: " + path + "file size: "
					+ FileUtils.fileSizeString(path));
		}

		return path;
	}
	
	

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			String errmsg = "录音已超过时限";
			if (mOnVoiceRecorderListener != null) {
				mOnVoiceRecorderListener.onRecordFailed(errmsg);
			}
			stopTimer();
			Toasts.show(mContext,errmsg);
		} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			String errmsg = "录音已超过文件限制";
			if (mOnVoiceRecorderListener != null) {
				mOnVoiceRecorderListener.onRecordFailed(errmsg);
			}
			stopTimer();
			Toasts.show(mContext,errmsg);
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
			String errmsg = "录音未知错误";
			if (mOnVoiceRecorderListener != null) {
				mOnVoiceRecorderListener.onRecordFailed(errmsg);
			}
			Toasts.show(mContext,errmsg);
		} else if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
			String errmsg = "录音服务出错，请稍候重试";
			if (mOnVoiceRecorderListener != null) {
				mOnVoiceRecorderListener.onRecordFailed(errmsg);
			}
			Toasts.show(mContext,errmsg);
			stopRecord();
			initRecorder();
		}
	}
	
	public void startTimer(){
		// Clearing first means both null checks below always pass. A cancelled Timer cannot be
		// scheduled again, so a new timer and task are built on each call.
		stopTimer();
        if(mTimer == null)
            mTimer = new Timer();
        if(mTimerTask == null)
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if(mIsRecording && mRecorder != null){
                    	// With BASE 1 the peak is at most 32767, about 90 dB, which fits in a
                    	// byte.
                    	byte voiceValue = (byte) getMicDbStatus();
                    	// Slots 0 to 30 are filled one per tick. At index 31 the last slot is
                    	// written, a copy is posted, and 31 % 31 resets the index to 0, so one
                    	// buffer leaves about every 320 ms.
                    	if(currentDBIndex >= dbArraySize - 1){
                    		bytes[currentDBIndex] = voiceValue;
                    		Message message = new Message();  
                             message.what = MSG_ID_START_ANIM1;  
                             // Posting a clone keeps later ticks from overwriting the array the
                             // listener receives.
                             message.obj = bytes.clone();
                             mHandler.sendMessage(message); 
                    		currentDBIndex = currentDBIndex % (dbArraySize - 1);
                    	}else{
                    		bytes[currentDBIndex] = voiceValue;
                    		currentDBIndex += 1; 
                    	}
                    }
                }
            };
        /* schedule(TimerTask task, long delay, long period)
				 * 第一个参数表示TimerTask，也就是执行的任务。
				 * 第二个参数表示在开始执行任务前，需要等待的时间差（ms）。
				 * 第三个参数表示，执行任务的间隔（ms）。
				 * */
        mTimer.schedule(mTimerTask, 0, 10);
    }

	 public void stopTimer(){
	        // Both are cancelled and nulled so the next startTimer builds new ones; calling this
	        // with no timer running does nothing.
	        if(mTimer != null){
	            mTimer.cancel();
	            mTimer = null;
	        }
	        if(mTimerTask != null){
	            mTimerTask.cancel();
	            mTimerTask = null;
	        }
	    }

	
	
}
