/*
 * Spins a view one full turn per duration around its center with linear timing and fill-after. The
 * turn is clockwise by default and reversed when the orientation is -1. cancel sets a flag, and
 * getTransformation then reports no further frames until initialize runs again.
 */
package com.evrira.doyao.skeleton.widget;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class CircelRoateAinmation extends Animation{
	
	private int mCenterX,mCenterY;
	private float mPivotX,mPivotY;
	private boolean mCancel = false;
	private int roateOriantion=1;//默认顺时针旋转 -1为逆时针旋转
	private int mDuration = 0;
	

	
	public static final int CLOCKWISE = 1;
	public static final int ANTICLOCKWISE = -1;


	public CircelRoateAinmation(int duration) {
		mDuration = duration;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCancel = false;
		// The pivot is the view's center at initialize time. A 0×0 view leaves the pivot at 0, so
		// the rotation uses the origin form.
		mCenterX = width / 2;
		mCenterY = height / 2;
		mPivotX = mCenterX;
		mPivotY = mCenterY;

		setDuration(mDuration);
		setFillAfter(true);
		setInterpolator(new LinearInterpolator());
	}
	
	public void setRoateOriantion(int ori){
		this.roateOriantion=ori;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, t = 0.25 with orientation -1 gives -90 degrees.
		float degrees = 360.0f * interpolatedTime*roateOriantion;
		if (mPivotX == 0 && mPivotY == 0) {
			t.getMatrix().setRotate(degrees);
		} else {
			t.getMatrix().setRotate(degrees, mPivotX, mPivotY);
		}
	}

	@Override
	public void cancel() {
		setStartTime(Long.MIN_VALUE);
		mCancel = true;
	}

	@Override
	public boolean getTransformation(long currentTime,Transformation outTransformation) {
		if (mCancel)
			return false;
		return super.getTransformation(currentTime, outTransformation);
	}

}
