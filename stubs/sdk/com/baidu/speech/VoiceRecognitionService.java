/*
 * Stand-in for the speech SDK's recognition service class (the vendor SDK is not to be had). The
 * project names the class and calls none of its members; there is no recogniser here, so the
 * service offers no binding.
 */
package com.baidu.speech;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VoiceRecognitionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
