/*
 * Holds path constants for voice recordings; the last two are computed when the interface is first
 * initialised, by passing an app-private path and an external-storage path to FileUtils.makeDirs
 * and keeping what it returns.
 */
package com.baidu.classroom.voiceRecord;

import android.os.Environment;

import com.evrira.doyao.skeleton.utils.FileUtils;

public interface  Constant {



    String APP_PATH = "/data/data/com.baidu.classroom.voiceRecord/";

    String SDCARD_DIR = "com.baidu.classroom.voiceRecord/";

    /**
     * 语音数据存放目录名
     */
    String VOICE_RECORD_DIR = "VoiceRecord/";

    /**
     * SD卡根路径
     */
    String SDCARD_BASE_PATH = Environment.getExternalStorageDirectory() + "/";

    String APP_VOICE_RECORD_PATH = FileUtils.makeDirs(APP_PATH + VOICE_RECORD_DIR);
    String SDCARD_VOICE_RECORD_PATH = FileUtils.makeDirs(SDCARD_BASE_PATH + SDCARD_DIR + VOICE_RECORD_DIR);

}
