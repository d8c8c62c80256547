/*
 * Adds a submit-button click to the recognition callbacks the activity forwards.
 */
package com.baidu.speech.classroom;


public interface OnBDLVoiceRecognizerActivityListener extends OnBDLVoiceRecognizeListener {
    public void onSubmitClick();
}
