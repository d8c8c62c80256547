/*
 * Detects the soft keyboard showing or hiding by comparing the screen height with the bottom of
 * the window's visible frame on each global layout pass. The last gap is kept in mKeyboardHeight,
 * and a callback fires only when the gap becomes a new positive value or falls back to zero. The
 * caller must register it as a global layout listener.
 */
package com.baidu.classroom.interfaces;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardStateChangedCallBack {
        void onKeyboardShowing();

        void onKeyboardHidden();
    }

    private View mView;

    private DisplayMetrics mDisplayMetrics;

    private int mKeyboardHeight = 0;

    private final Rect mVisibleViewArea = new Rect();

    private KeyboardStateChangedCallBack mKeyboardStateCallback;

    public KeyboardListener(View rootView, DisplayMetrics displayMetrics,
                            KeyboardStateChangedCallBack keyboardStateCallback) {

        // Both arguments are used on every layout pass, so null is rejected at construction time;
        // the callback may be null.
        if (rootView == null) {
            throw new NullPointerException("rootView is null");
        } else {
            this.mView = rootView;
        }

        if (displayMetrics == null) {
            throw new NullPointerException("displayMetrics is null");
        } else {
            this.mDisplayMetrics = displayMetrics;
        }

        this.mKeyboardStateCallback = keyboardStateCallback;
    }

    @Override
    public void onGlobalLayout() {

        mView.getRootView().getWindowVisibleDisplayFrame(mVisibleViewArea);

        // For example, heightPixels 1920 and a visible bottom of 1100 give 820, which reports
        // showing. A later resize to 700 reports showing again. When the bottom returns to 1920
        // the gap is 0, which reports hidden. Negative gaps change nothing.
        int heightDiff = mDisplayMetrics.heightPixels - mVisibleViewArea.bottom;

        if (mKeyboardHeight != heightDiff && heightDiff > 0) {
            mKeyboardHeight = heightDiff;
            if (mKeyboardStateCallback != null)
                mKeyboardStateCallback.onKeyboardShowing();
        } else if (mKeyboardHeight != 0 && heightDiff == 0) {
            mKeyboardHeight = heightDiff;
            if (mKeyboardStateCallback != null)
                mKeyboardStateCallback.onKeyboardHidden();
        }
    }
}
