package com.baidu.skeleton.widget;

import android.content.Context;

/**
 * The toast calls some classroom screens make under this name; they show as {@link ToastHelper}.
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        ToastHelper.show(context, text);
    }

    public static void showToast(Context context, String text) {
        ToastHelper.show(context, text);
    }
}
