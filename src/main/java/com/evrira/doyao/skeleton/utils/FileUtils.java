package com.evrira.doyao.skeleton.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File and path helpers.
 */
public class FileUtils {

    /**
     * Creates the directory (and its parents) when missing; returns the path.
     */
    public static String makeDirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * The part after the last dot, e.g. "pdf" for "a.b.pdf"; the name itself when it has none.
     */
    public static String getExtensionName(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int dot = fileName.lastIndexOf('.');
            if (dot > -1 && dot < fileName.length() - 1) {
                return fileName.substring(dot + 1);
            }
        }
        return fileName;
    }

    /**
     * Free bytes on the external storage, 0 when it is not mounted.
     */
    public static long getSDCardFreeSpace() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /**
     * The size of the file at path for a log or a label, e.g. "512B", "1.5KB", "2.25MB".
     */
    public static String fileSizeString(String path) {
        long size = path == null ? 0 : new File(path).length();
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        }
        return df.format(size / (1024.0 * 1024.0)) + "MB";
    }
}
