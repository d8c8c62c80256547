/*
 * Callbacks for one recognition session: its start, each partial text, each final text, and
 * failure with a reason.
 */
package com.baidu.speech.classroom;


public interface OnBDLVoiceRecognizeListener {
    
    //开启识别
    public void onRecognizeResultStart();
    
    //部分结果
    public void onRecognizeResultSpelling(String text);
    
    //最终结果
    public void onRecognizeResultEnd(String text);
    
    //识别失败
    public void onRecognizeResultFailed(String reason);
}
