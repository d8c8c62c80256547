package com.baidu.skeleton.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads an image URL into a view, showing the placeholder while loading, on error and for an
 * empty URL.
 */
public class ImageLoader {

    public static void displayImage(Context context, String url, int placeholder, ImageView view) {
        if (context == null || view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(placeholder);
            return;
        }
        Picasso.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void display(Context context, String url, int placeholder, ImageView view) {
        displayImage(context, url, placeholder, view);
    }
}
