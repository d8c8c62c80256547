/*
 * Persists one AccountDetail as a file named by ACCOUNT_FILE_NAME in the app cache directory.
 * Saving serializes it to JSON with Gson and encrypts it with AESCipherUtil; loading reverses both
 * steps, and clearing deletes the file. Every method catches and discards all exceptions, so a
 * failed save or delete goes unreported and a failed load returns null.
 */
package com.baidu.classroom.usercenter.util;

import android.content.Context;

import com.evrira.doyao.common.util.AESCipherUtil;
import com.evrira.doyao.common.util.FileUtil;
import com.evrira.doyao.skeleton.account.AccountDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;

/**
 * 用来操作用户信息的工具类
 */
public class AccountUtil {

    /**
     * All three methods build the path from this name, so save, load and clear act on the same
     * file only while it holds one value.
     */
    public static String ACCOUNT_FILE_NAME = "account.cache";

    /**
     * 保存用户信息到本地
     *
     * @param context 上下文
     * @param account 用户信息
     */
    public static void saveUserInfoToLocal(Context context, AccountDetail account) {
        try {
            String fileName = context.getCacheDir().getAbsolutePath() + "/" + ACCOUNT_FILE_NAME;
            Gson gson = new Gson();
            String accountStr = gson.toJson(account);
            // Written with writeLinesToFile and read back with readLinesFromFile in
            // getUserInfoFromLocal.
            FileUtil.writeLinesToFile(fileName, AESCipherUtil.encrypt(accountStr));
        } catch (Exception ex) {

        }
    }

    /**
     * 从本地获取用户信息
     * @param context 上下文
     * @return 用户信息
     */
    public static AccountDetail getUserInfoFromLocal(Context context) {
        AccountDetail account = null;
        try {
            String fileName = context.getCacheDir().getAbsolutePath() + "/" + ACCOUNT_FILE_NAME;
            File file = new File(fileName);
            // A missing file, for example before the first save or after clearUserInfoFromLocal,
            // yields null.
            if (!file.exists()) {
                account = null;
            } else {
                String accountStr = FileUtil.readLinesFromFile(fileName);
                Gson gson = new Gson();
                // The TypeToken gives Gson the target type; if decryption or parsing throws, the
                // catch below leaves account null.
                account = gson.fromJson(AESCipherUtil.decrypt(accountStr), new TypeToken<AccountDetail>() {
                }.getType());
            }
        } catch (Exception ex) {

        }
        return account;
    }

    /**
     * 从本地清除用户信息
     * @param context 上下文
     */
    public static void clearUserInfoFromLocal(Context context) {
        try {
            String fileName = context.getCacheDir().getAbsolutePath() + "/" + ACCOUNT_FILE_NAME;
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {

        }
    }
}
