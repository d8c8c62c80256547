/*
 * Receives throttled progress from CallbackableAnimation; only callBack must be implemented, while
 * onStart and onEnd default to doing nothing.
 */
package com.evrira.doyao.skeleton.widget;

import android.view.animation.Transformation;

public abstract class AnimationCallback {

    /**
     * 回调方法
     *
     * @param interpolatedTime 动画进度，[0, 1]
     * @param t                中间信息
     */
    public abstract void callBack(float interpolatedTime, Transformation t);

    public void onStart() {
    }

    public void onEnd() {
    }
}
