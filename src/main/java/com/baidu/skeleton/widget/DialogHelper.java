/*
 * Each create gives a new builder, but the shown dialog and its Context are kept in static fields,
 * so any DialogHelper for the same Context can close the dialog another one showed. show closes
 * that earlier dialog before showing a new one.
 */
package com.baidu.skeleton.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A notice with a confirm button. The dialog last shown on a screen is closed by
 * {@code create(context).dismiss()}.
 */
public class DialogHelper {

    public interface DialogCallback {
        void onConfirm();
    }

    /**
     * Shared by all instances: the last dialog shown and the Context it was shown with.
     */
    private static AlertDialog current;
    private static Context currentContext;

    private final Context context;
    private DialogCallback callback;
    private String message;

    private DialogHelper(Context context) {
        this.context = context;
    }

    public static DialogHelper create(Context context) {
        return new DialogHelper(context);
    }

    public DialogHelper setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public DialogHelper setMessage(String message) {
        this.message = message;
        return this;
    }

    public void show() {
        dismiss();
        current = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .create();
        // Recorded so that dismiss can match later helpers to this dialog's screen.
        currentContext = context;
        current.show();
    }

    public void dismiss() {
        // Closes only a dialog shown with this helper's Context; one shown for another screen
        // stays open.
        if (current != null && currentContext == context && current.isShowing()) {
            current.dismiss();
        }
    }
}
