/*
 * Global-layout listener that infers the soft keyboard's height as the screen height minus the
 * bottom of the window's visible frame, and reports changes to an optional callback. It keeps the
 * last reported height, so it reports showing whenever a new positive height appears, and hidden
 * once when the height drops back to zero after being nonzero.
 */
package com.baidu.classroom.task.activity;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

/*
监控软键盘的弹收状态
 */
public class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener{
    private View mView;
    /**
     * 当前keyboard的高度
     */
    private int mKeyboardHeight = 0;
    /**
     * 当前手机的显示区域
     */
    private final Rect mVisibleViewArea = new Rect();
    /**
     * 用来标识显示的区域
     */
    private DisplayMetrics mDisplayMetrics;
    private KeyboardStateChangedCallBack mKeyboardStateCallback;

    public  KeyboardListener(View root, DisplayMetrics displayMetrics,KeyboardStateChangedCallBack callBack){
        if( root == null){
            throw new NullPointerException("rootView is null");
        }
        mView = root ;
        if (displayMetrics == null){
            throw new NullPointerException("displayMetrics is null");
        }
        mDisplayMetrics = displayMetrics ;
        mKeyboardStateCallback = callBack;
    }
    @Override
    public void onGlobalLayout() {
        mView.getRootView().getWindowVisibleDisplayFrame(mVisibleViewArea);
        //全屏的高度，减去可视区域的高度=键盘的高度
        int keyboardHeight = mDisplayMetrics.heightPixels - mVisibleViewArea.bottom;
        // Example: heightPixels 1920 and a visible bottom of 1200 give 720; a later 800 reports
        // showing again with 800, while a repeated 720 reports nothing. A negative result matches
        // neither branch and is ignored.
        if (mKeyboardHeight != keyboardHeight && keyboardHeight > 0) {
            mKeyboardHeight = keyboardHeight;
            if (null != mKeyboardStateCallback) {
                // 显示键盘
                mKeyboardStateCallback.onKeyboardShowing(mKeyboardHeight);
            }
        } else if (mKeyboardHeight != 0 && keyboardHeight == 0) {
            mKeyboardHeight = keyboardHeight;
            if (null != mKeyboardStateCallback) {
                // 隐藏键盘
                mKeyboardStateCallback.onKeyboardHidden(mKeyboardHeight);
            }
        }
    }
    public interface KeyboardStateChangedCallBack {
        void onKeyboardHidden(final int keyboardHeight);

        void onKeyboardShowing(final int keyboardHeight);
    }
}
