package com.evrira.doyao.common.util;

import com.evrira.doyao.skeleton.utils.MD5Util;

/**
 * Text helpers.
 */
public class Texts {

    /**
     * MD5 of the text as hex, upper case when asked.
     */
    public static String md5(boolean upperCase, String text) {
        if (text == null) {
            return null;
        }
        String md5 = MD5Util.getStringMd5(text);
        return md5 != null && upperCase ? md5.toUpperCase() : md5;
    }
}
