/*
 * Keeps one static instance per Context; that instance creates its horizontal ProgressDialog on
 * the first show and reuses it afterwards. setProgress and dismiss before the first show do
 * nothing.
 */
package com.baidu.skeleton.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog (0 to 100) for a longer job; one per screen.
 */
public class ProgressLoadingDialog {

    private static ProgressLoadingDialog instance;

    private final Context context;
    private ProgressDialog dialog;

    private ProgressLoadingDialog(Context context) {
        this.context = context;
    }

    public static ProgressLoadingDialog getInstance(Context context) {
        // Compared by identity: a new Context replaces the instance and with it the dialog.
        if (instance == null || instance.context != context) {
            instance = new ProgressLoadingDialog(context);
        }
        return instance;
    }

    public void show() {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setMessage("正在清除...");
            dialog.setCancelable(false);
        }
        // Reset on every show, so a reused dialog starts again from 0.
        dialog.setProgress(0);
        dialog.show();
    }

    public void setProgress(int progress) {
        if (dialog != null) {
            // Values are on the 0 to 100 scale set by setMax, the same range as the percentages
            // CacheUtils.clearCache reports.
            dialog.setProgress(progress);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
