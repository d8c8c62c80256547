/*
 * Produces lowercase hex MD5 digests of strings. The helpers wrap the input in a fixed "c" prefix
 * and "you" suffix before hashing, and the path variant hashes each path segment separately and
 * joins the digests with '+'.
 */
package com.evrira.doyao.skeleton.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * Example: "/A/b" loses its leading slash, splits into "A" and "b", and yields the digests of
     * "cayou" and "cbyou" joined by '+'. An empty middle segment, as in "a//b", adds no digest and
     * leaves two adjacent '+', and split drops trailing empty segments.
     */
    public static String getCyFilePathMd5(String s) {
        if (s.startsWith("/")) {
            s = s.substring(1);
        }
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        String[] array = s.split("/");
        StringBuilder output = new StringBuilder();
        for(int i=0;i< array.length;i++){
            String subString = array[i];
            if (!TextUtils.isEmpty(subString)) {
                String content = "c"+subString.toLowerCase()+"you";
                String md5 = getStringMd5(content);
                output.append(md5);
            }
            if (i!= array.length-1){
                output.append('+');
            }
        }
        return output.toString();

    }


    public static String getCyPkgNameMd5(String s){
        if (s==null) return null;
        String content = "c"+s+"you";
        return getStringMd5(content);
    }

    public static String getStringMd5(String s) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(s.getBytes());
        } catch (Exception e) {
            return null;
        }
        byte[] byteArray = messageDigest.digest();
        return encodeHex(byteArray);
    }

    public static String encodeHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int l = bytes.length;
        StringBuilder hex = new StringBuilder(l * 2);

        // 遍历数组，然后转16进制，然后作为字符串添加到StringBuilder中
        for (int i = 0; i < l; i++) {
            // Each byte gives two digits, high nibble first; for example 0xA3 gives "a3".
            hex.append("0123456789abcdef".charAt((bytes[i] & 0xf0) >>> 4));
            hex.append("0123456789abcdef".charAt(bytes[i] & 0x0f));
        }

        return hex.toString();
    }
}
