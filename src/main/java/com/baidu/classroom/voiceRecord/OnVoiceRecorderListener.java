/*
 * Callbacks for recording start and end with file name and path, for failures, and for updated
 * level bytes.
 */
package com.baidu.classroom.voiceRecord;

public interface OnVoiceRecorderListener{

	public void oRecordStart(String fileName,String filepath);
	public void onRecordEnd(String fileName,String filepath);
	public void onRecordFailed(String msg);
	public void onRecordDbArrayUpdate(byte[] bytes);
}
