/*
 * Encrypts and decrypts strings with AES in CBC mode and encodes the cipher text as Base64 without
 * line wrapping. Both directions derive the same key and IV from the fixed seed on every call, so
 * decrypt reverses encrypt across runs of the app.
 */
package com.evrira.doyao.common.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) of text kept on the device, e.g. the cached account; the cipher text is
 * Base64 without line breaks.
 */
public class AESCipherUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String SEED = "com.baidu.classroom.account";

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), iv());
        return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
    }

    /**
     * Throws when the text is not valid Base64 or when the padding does not check out after
     * decryption.
     */
    public static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), iv());
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
    }

    /**
     * AES-128 key: the first 16 of the 32 SHA-256 digest bytes of the seed.
     */
    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(SEED.getBytes(UTF8));
        byte[] key = new byte[16];
        System.arraycopy(digest, 0, key, 0, 16);
        return new SecretKeySpec(key, "AES");
    }

    /**
     * An MD5 digest is 16 bytes, exactly the AES block size that CBC needs for its IV.
     */
    private static IvParameterSpec iv() throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(SEED.getBytes(UTF8));
        return new IvParameterSpec(digest);
    }
}
