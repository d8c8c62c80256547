/*
 * An Animation that transforms nothing itself and instead passes the interpolated progress to an
 * AnimationCallback at most once per callBackInterval milliseconds, signalling onStart and onEnd
 * at progress 0 and 1.
 */
package com.evrira.doyao.skeleton.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CallbackableAnimation extends Animation {

    /**
     * 回调间隔时间，默认为50ms
     */
    protected long callBackInterval = 50;
    protected AnimationCallback callback;
    /**
     * Starts at 0, so the first frame always passes the interval check.
     */
    private long lastCallBackTime;

    public void setCallback(AnimationCallback callback) {
        this.callback = callback;
    }

    public void setCallBackInterval(long callBackInterval) {
        this.callBackInterval = callBackInterval;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (callback != null) {
            long timeMillis = System.currentTimeMillis();
            long deltaTime = timeMillis - lastCallBackTime;
            if (deltaTime >= callBackInterval) {
                callback.callBack(interpolatedTime, t);
                lastCallBackTime = timeMillis;
            }

            // These run on every frame whose progress is exactly 0 or 1, regardless of throttling,
            // and after callBack within the same frame.
            if (interpolatedTime == 0) {
                callback.onStart();
            } else if (interpolatedTime == 1) {
                callback.onEnd();
            }
        }
    }
}
