package com.evrira.doyao.skeleton.utils;

import java.io.File;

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
}
