/*
 * Receives an animation's interpolated time and transformation.
 */
package com.baidu.classroom.widget;

import android.view.animation.Transformation;

public abstract class AnimationCallback {
	abstract void callBack(float interpolatedTime,Transformation t);
}
