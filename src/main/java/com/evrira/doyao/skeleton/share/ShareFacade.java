/*
 * Sharing contract with two ways to get the outcome. actionShare only builds an Intent, and the
 * outcome comes back as an int extra under EXTRA_SHARE_RESULT to compare against the codes 1, 2
 * and 3. openShare starts sharing itself and reports through ResultCallback instead.
 */
package com.evrira.doyao.skeleton.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public  interface ShareFacade {

    /**
     * 存储在返回值Intent中的键名，用于获取分享动作的结果。
     */
    String EXTRA_SHARE_RESULT = "share_result";
    /**
     * {@code Int}型分享结果，分享成功。
     */
    int SHARE_RESULT_SUCC = 1;
    /**
     * {@code Int}型分享结果，分享失败。
     */
    int SHARE_RESULT_FAILE = 2;
    /**
     * {@code Int}型分享结果，分享取消。
     */
    int SHARE_RESULT_CANCEL = 3;

    /**
     * Unlike openShare, this also takes publish_ip and returns an Intent that the caller must
     * launch.
     */
    Intent actionShare(Context context, String title, String desc, String url, String imageUrl, String publish_ip);

    void openShare(Activity activity, String title, String desc, String url, String imageUrl, ResultCallback callback);

    /**
     * Same as the other openShare, but without an image URL.
     */
    void openShare(Activity activity, String title, String desc, String url, ResultCallback callback);

    /**
     * 分享结果的回调。
     */
    interface ResultCallback {

        /**
         * 分享成功。
         */
        void onSuccess();
        /**
         * 分享失败。
         */
        void onFailure(String error);
        /**
         * 分享取消。
         */
        void onCancel();
    }
}
