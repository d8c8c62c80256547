package com.baidu.classroom.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Pinyin of Chinese text, from the platform's Han-to-Latin transliteration, used to sort names by
 * their pinyin.
 */
public class PinyinUtils {

    private static Transliterator sHanToAscii;

    private PinyinUtils() {
    }

    /**
     * The pinyin of text in lower case without tones or spaces, e.g. "哈哈" gives "haha"; letters
     * and digits stay as they are. Without the platform transliteration the text is returned
     * unchanged.
     */
    public static String getPinYin(String text) {
        if (text == null) {
            return "";
        }
        try {
            if (sHanToAscii == null) {
                sHanToAscii = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return sHanToAscii.transliterate(text).replace(" ", "").toLowerCase(Locale.US);
        } catch (Throwable e) {
            return text;
        }
    }

    /**
     * The upper-case first letter of a pinyin text, e.g. "haha" gives "H". Text that does not start
     * with a letter gives its first character; empty text gives "".
     */
    public static String getPinYinHead(String pinyin) {
        if (pinyin == null || pinyin.length() == 0) {
            return "";
        }
        return pinyin.substring(0, 1).toUpperCase(Locale.US);
    }
}
