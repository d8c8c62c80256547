/*
 * Lays status views over a container. Every show builds a vertical, centered column, marks it with
 * the status tag and removes any earlier tagged view. The new view is added with layout params
 * matched to the container type and brought to the front. The tag is how hideAllStatusView tells
 * overlays from the container's own children. Empty, content and error views differ only in their
 * text.
 */
package com.evrira.doyao.skeleton.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Loading, empty and message views laid over a container. Each show replaces the status view
 * shown before; hideAllStatusView takes it away and leaves the container's own views.
 */
public class StatusViews {
    private static final String STATUS_TAG = "skeleton:status_view";

    private static final int BACKGROUND = 0xFFF5F5F5;
    private static final int TEXT_COLOR = 0xFF888888;

    public static void showLoadingView(Context context, ViewGroup container) {
        // The fixed loading text is used when the caller passes none.
        showLoadingView(context, container, "加载中…");
    }

    public static void showLoadingView(Context context, ViewGroup container, String text) {
        LinearLayout view = column(context);
        view.addView(new ProgressBar(context));
        view.addView(message(context, text));
        show(container, view, true);
    }

    /**
     * A small spinner that leaves the container's content visible, e.g. while a form is sent.
     */
    public static void showLoadingSmallView(Context context, ViewGroup container) {
        LinearLayout view = column(context);
        // The transparent background and wrap-content size keep the content around the spinner
        // visible.
        view.setBackgroundColor(Color.TRANSPARENT);
        view.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        show(container, view, false);
    }

    public static void showEmptyView(Context context, ViewGroup container, String text) {
        showMessage(context, container, text);
    }

    /**
     * A message in place of the content, e.g. the reason a request failed.
     */
    public static void showContentView(Context context, ViewGroup container, String text) {
        showMessage(context, container, text);
    }

    public static void showErrorView(Context context, ViewGroup container, String text) {
        showMessage(context, container, text);
    }

    public static void hideAllStatusView(ViewGroup container) {
        if (container == null) {
            return;
        }
        // Walks backward so that removing a child does not shift the indexes still to be checked;
        // with status views at 1 and 2, removing 2 first leaves 1 where it was.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (STATUS_TAG.equals(container.getChildAt(i).getTag())) {
                container.removeViewAt(i);
            }
        }
    }

    private static void showMessage(Context context, ViewGroup container, String text) {
        LinearLayout view = column(context);
        view.addView(message(context, text));
        show(container, view, true);
    }

    private static LinearLayout column(Context context) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(BACKGROUND);
        view.setTag(STATUS_TAG);
        // Clickable, so taps on the overlay are consumed instead of reaching the content
        // underneath.
        view.setClickable(true);
        return view;
    }

    private static TextView message(Context context, String text) {
        TextView textView = new TextView(context);
        // Null text becomes an empty string before it reaches setText.
        textView.setText(TextUtils.isEmpty(text) ? "" : text);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        // Converts 16 dp of padding to pixels, and the cast truncates: at density 2.0 this is 32
        // px, and at 1.33 it is 21.28, which gives 21.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        return textView;
    }

    /**
     * A null container makes every show a no-op.
     */
    private static void show(ViewGroup container, View view, boolean fill) {
        if (container == null) {
            return;
        }
        hideAllStatusView(container);
        // fill picks MATCH_PARENT for the full overlays and WRAP_CONTENT for the small spinner.
        int size = fill ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params;
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            params = lp;
        } else if (container instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
        } else if (container instanceof LinearLayout) {
            // A LinearLayout always gets full width and wrap height, whatever fill says. The view
            // is placed in sequence after the existing children rather than over them.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            params = lp;
        } else {
            params = new ViewGroup.LayoutParams(size, size);
        }
        container.addView(view, params);
        // bringToFront moves the view to the end of the child list, so in a FrameLayout or
        // RelativeLayout it draws above the children added earlier.
        view.bringToFront();
    }
}
