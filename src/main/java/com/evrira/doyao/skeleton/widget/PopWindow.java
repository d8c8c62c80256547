/*
 * Keeps at most one PopupWindow in a static field. Each showAsDropDown first dismisses and forgets
 * the previous window, detaches the content view from any old parent, and then shows a focusable,
 * wrap-content window under the anchor.
 */
package com.evrira.doyao.skeleton.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** One pop-up at a time, shown under an anchor view and closed by dismiss() or a tap outside. */
public class PopWindow {
    private static PopupWindow sPopupWindow;

    public static void showAsDropDown(Context context, View anchor, View content) {
        dismiss();
        // A view can have only one parent, and adding a view that still has one throws.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        sPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sPopupWindow.setOutsideTouchable(true);
        sPopupWindow.showAsDropDown(anchor);
    }

    public static void dismiss() {
        if (sPopupWindow != null) {
            if (sPopupWindow.isShowing()) {
                sPopupWindow.dismiss();
            }
            // The field is cleared even when the window is no longer showing, so a later dismiss()
            // does nothing.
            sPopupWindow = null;
        }
    }
}
