/*
 * Shows a loading indicator that is hidden by default. A background image sits under a second
 * image that CircelRoateAinmation spins, and both are sized from this view's own layout params
 * when attached. start shows the view and begins the endless rotation only if the view is not
 * already visible; stop hides it and clears the animation.
 */
package com.evrira.doyao.skeleton.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class LoadingHintView extends FrameLayout {

	private Context mContext;

	private CircelRoateAinmation mAnimation;
	private int mDuration = 1000;
	private ImageView mAnimImage, mBackground;

	public LoadingHintView(Context context) {
		this(context, null);
	}

	public LoadingHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initialize();

		// The background is added first, so it is drawn under the spinning image.
		removeAllViews();
		addView(mBackground);// back
		addView(mAnimImage);// front
		setVisibility(View.GONE);
	}

	public void setImageResource(int rsId) {
		setImageResource(mAnimImage, rsId);
	}

	private void initialize() {
		mAnimImage = new ImageView(mContext);
		mBackground = new ImageView(mContext);
		mAnimation = new CircelRoateAinmation(mDuration);
	}

	public void setSpeed(int speed) {
		// The duration is fixed when the animation is built, so a new one is made here. It takes
		// effect at the next start after the view has been hidden.
		mDuration = speed;
		mAnimation = new CircelRoateAinmation(mDuration);
	}

	private void setImageResource(View v, int rsId) {
		// Decodes the raw resource as a bitmap and always closes the stream. The bitmap is set as
		// the view's background, not its image source.
		InputStream is = getResources().openRawResource(rsId);
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		v.setBackgroundDrawable(bd);
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void start() {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			mAnimation.setRepeatMode(-1);
			mAnimation.setRepeatCount(Animation.INFINITE);
			mAnimImage.startAnimation(mAnimation);
		}
	}

	public void stop() {
		setVisibility(View.GONE);
		if (mAnimation != null && mAnimImage != null)
			mAnimImage.clearAnimation();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The spinning image takes this view's size from its layout params. A 100×100 view gives a
		// 70×70 background, both centered.
		int backHeight = this.getLayoutParams().height;
		int backWidth = this.getLayoutParams().width;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				backWidth, backHeight);
		params.gravity = Gravity.CENTER;
		mAnimImage.setLayoutParams(params);

		// mBackground设为mAnimImage的0.7
		backWidth = (int) (backWidth * 0.7);
		backHeight = (int) (backHeight * 0.7);
		FrameLayout.LayoutParams paramsBack = new FrameLayout.LayoutParams(
				backWidth, backHeight);
		paramsBack.gravity = Gravity.CENTER;
		mBackground.setLayoutParams(paramsBack);
	}
}
