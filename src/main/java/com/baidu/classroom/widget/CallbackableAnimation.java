/*
 * Applies no transformation itself; it forwards animation progress to a callback at most once per
 * interval of wall-clock time.
 */
package com.baidu.classroom.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CallbackableAnimation extends Animation{
	
	protected AnimationCallback callback;
	protected long callBackInterval=500;//回调间隔 500ms回调一次
	
	private long lastCallBackTime;
	
	public void setCallback(AnimationCallback callback) {
		this.callback = callback;
	}
	
	public void setCallBackInterval(long callBackInterval) {
		this.callBackInterval = callBackInterval;
	}


	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if(callback!=null){
			long now=System.currentTimeMillis();
			long pass=now-lastCallBackTime;
			// lastCallBackTime starts at 0, so the first frame always fires the callback.
			if(pass>=callBackInterval){
				callback.callBack(interpolatedTime,t);
				lastCallBackTime=now;
			}
		}
	}

	
}
