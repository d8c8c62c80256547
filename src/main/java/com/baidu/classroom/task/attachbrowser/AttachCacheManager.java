/*
 * Maps an attachment's url and file name to a file in the attachment cache directory. It prefers
 * the SD-card attachment path when that directory exists and falls back to the app attachment
 * path. The file name is the url's MD5 plus the original extension, so the same url and name
 * always map to the same file, and AttachBrowser and AttachBrowserActivity agree on where a
 * download lives.
 */
package com.baidu.classroom.task.attachbrowser;

import android.content.Context;

import com.evrira.doyao.skeleton.config.AppConfig;
import com.evrira.doyao.skeleton.utils.FileUtils;
import com.evrira.doyao.skeleton.utils.MD5Util;

import java.io.File;

public class AttachCacheManager {

    /**
     * Returns only the directory, using the same SD-card-then-app choice as getCachePath.
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir;
        String cacheAttachPath;
        context.getCacheDir();
        cacheAttachPath = AppConfig.SDCARD_ATTACH_PATH;
        appCacheDir = new File(cacheAttachPath);
        if (!appCacheDir.exists()) {
            cacheAttachPath = AppConfig.APP_ATTACH_PATH;
            appCacheDir = new File(cacheAttachPath);
        }
        return appCacheDir;
    }

    /**
     * The key is appended directly to the chosen path constant, so that constant must supply any
     * separator. The returned File is never null, but the file may not exist yet.
     */
    public static File getCachePath(Context context, String url, String fileName) {
        context.getCacheDir();
        String cacheKey = getCacheFileName(url, fileName);
        File appCacheDir;
        String cacheAttachPath;
        cacheAttachPath = AppConfig.SDCARD_ATTACH_PATH;
        appCacheDir = new File(cacheAttachPath);
        if (!appCacheDir.exists()) {
            cacheAttachPath = AppConfig.APP_ATTACH_PATH + cacheKey;
            appCacheDir = new File(cacheAttachPath);
        } else {
            cacheAttachPath = AppConfig.SDCARD_ATTACH_PATH + cacheKey;
            appCacheDir = new File(cacheAttachPath);
        }
        return appCacheDir;
    }

    public static boolean isAttachmentExist(Context context, String url, String fileName) {
        File file = getCachePath(context, url, fileName);
        return file != null ? file.exists() : false;
    }

    /**
     * The name is the url's hash, a dot, and the extension FileUtils takes from fileName.
     * Different urls give different names even with the same file name.
     */
    public static String getCacheFileName(String url, String fileName) {
        String name = MD5Util.getStringMd5(url);
        String extension = FileUtils.getExtensionName(fileName);
        return name + '.' + extension;
    }
}
