/*
 * Keeps one static ConfirmDialog and replaces it whenever a different Context asks, so the message
 * and listener set through the chained setters persist across getInstance calls from the same
 * screen. show builds a fresh AlertDialog from the current message and listener each time, after
 * closing the previous one.
 */
package com.baidu.skeleton.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A yes/no question; one per screen, reached again through {@link #getInstance(Context)}.
 */
public class ConfirmDialog {

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private static ConfirmDialog instance;

    private final Context context;
    private ConfirmListener listener;
    private String message;
    private AlertDialog dialog;

    private ConfirmDialog(Context context) {
        this.context = context;
    }

    public static ConfirmDialog getInstance(Context context) {
        // Contexts are compared by identity; a new Context gets a fresh instance with no listener
        // or message.
        if (instance == null || instance.context != context) {
            instance = new ConfirmDialog(context);
        }
        return instance;
    }

    public ConfirmDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public void show() {
        // The earlier dialog is closed first, so one is on screen at a time.
        dismiss();
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The listener is read at click time, so one set after show still receives
                        // the click.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
