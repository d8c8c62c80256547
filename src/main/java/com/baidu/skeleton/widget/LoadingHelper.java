package com.baidu.skeleton.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Fills a status container (the overlay laid over a screen's content) with one state at a time:
 * a loading spinner, or a message for an empty list, an error or an exception. Hiding takes the
 * state away again (and a status overlay left empty out of the layout).
 */
public class LoadingHelper {

    private static final String STATUS_TAG = "loading_helper_status";

    private static final int TEXT_COLOR = Color.rgb(0x99, 0x99, 0x99);

    public static void showLoading(Context context, ViewGroup container) {
        if (container == null || context == null) {
            return;
        }
        LinearLayout box = newBox(context, container);
        ProgressBar progressBar = new ProgressBar(context);
        box.addView(progressBar);
        box.addView(newText(context, "加载中..."));
    }

    public static void show(Context context, ViewGroup container) {
        showLoading(context, container);
    }

    public static void showProgress(Context context, ViewGroup container) {
        showLoading(context, container);
    }

    public static void showEmpty(Context context, ViewGroup container, String message) {
        showMessage(context, container, message);
    }

    public static void showError(Context context, ViewGroup container, String message) {
        showMessage(context, container, message);
    }

    public static void showFailure(Context context, ViewGroup container, String message) {
        showMessage(context, container, message);
    }

    public static void showException(Context context, ViewGroup container, String message) {
        showMessage(context, container, message);
    }

    /**
     * The content is ready: the status overlay goes away.
     */
    public static void showContent(Context context, ViewGroup container) {
        hide(container);
    }

    public static void hide(ViewGroup container) {
        if (container == null) {
            return;
        }
        View status = container.findViewWithTag(STATUS_TAG);
        if (status != null && status.getParent() == container) {
            container.removeView(status);
        }
        if (container.getChildCount() == 0) {
            container.setVisibility(View.GONE);
        }
    }

    public static void hideStatus(ViewGroup container) {
        hide(container);
    }

    public static void hideLoading(ViewGroup container) {
        hide(container);
    }

    private static void showMessage(Context context, ViewGroup container, String message) {
        if (container == null || context == null) {
            return;
        }
        LinearLayout box = newBox(context, container);
        box.addView(newText(context, message == null ? "" : message));
    }

    /**
     * A container without views of its own (a status overlay) is filled; over a screen's content
     * the state is laid on top (as the first row of a vertical layout).
     */
    private static LinearLayout newBox(Context context, ViewGroup container) {
        hide(container);
        container.setVisibility(View.VISIBLE);
        LinearLayout box = new LinearLayout(context);
        box.setTag(STATUS_TAG);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.WHITE);
        box.setClickable(true);
        boolean row = container instanceof LinearLayout && container.getChildCount() > 0;
        container.addView(box, row ? 0 : container.getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                row ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
        return box;
    }

    private static TextView newText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
