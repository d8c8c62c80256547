/*
 * Maps a media type code to a subfolder name and returns that folder's path under the app's
 * external files folder, creating the folder first if needed.
 */
package com.baidu.classroom.task.activity;

import android.content.Context;

import java.io.File;

/**
 * 应用本地文件夹
 */
public class FileOperateUtil {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VOICE = 2;
    public static final int TYPE_VIDEO = 3;

    /**
     * Returns the app's folder for the given type (1 image, 2 voice, 3 video, otherwise file),
     * creating it when missing.
     */
    public static String getFolderPath(Context context, int type) {
        String name;
        switch (type) {
            case TYPE_IMAGE:
                name = "image";
                break;
            case TYPE_VOICE:
                name = "voice";
                break;
            case TYPE_VIDEO:
                name = "video";
                break;
            // Any code other than 1, 2 or 3, including 0 or a negative value, falls into the file
            // folder.
            default:
                name = "file";
                break;
        }
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files folder is used instead.
        if (root == null) {
            root = context.getFilesDir();
        }
        File folder = new File(root, name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getPath();
    }
}
