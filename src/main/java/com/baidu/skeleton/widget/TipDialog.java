/*
 * Shows a one-button notice through a holder cached per context; show closes the dialog this
 * holder already shows before it builds a new one from the current message.
 */
package com.baidu.skeleton.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A short notice with one button; one per screen.
 */
public class TipDialog {

    private static TipDialog instance;

    private final Context context;
    private String message;
    private AlertDialog dialog;

    private TipDialog(Context context) {
        this.context = context;
    }

    public static TipDialog getInstance(Context context) {
        // Contexts are compared by identity, so another context gets a new holder, and a dialog
        // the old holder shows is not dismissed here.
        if (instance == null || instance.context != context) {
            instance = new TipDialog(context);
        }
        return instance;
    }

    public TipDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public void show() {
        dismiss();
        dialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton("知道了", null).create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
