/*
 * Launches feature screens, each given a channel and a property name. Voice and photo recognition
 * report back through ResultCallback as success, cancel, or failure with a message.
 */
package com.evrira.doyao.skeleton.activity;

import android.content.Context;

public interface ActivityNavigator {

    void actionNewTask(Context context, int channel, String propertyName);

    void actionVoiceRecognition(Context context, int channel, String propertyName, ResultCallback callback);

    void actionPhotoRecognition(Context context, int channel, String propertyName, ResultCallback callback);

    void actionBaiduclassroom(Context context, int channel, String propertyName);

    interface ResultCallback {
        void onSuccess();
        void onCancel();
        void onFailure(String message);
    }
}
