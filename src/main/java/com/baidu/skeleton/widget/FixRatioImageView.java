/*
 * ImageView that takes its width from the parent's measure spec and, when a ratio is set, forces
 * the height to width divided by that ratio, then measures the image with both sizes exact.
 */
package com.baidu.skeleton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可自定义宽高比的图片显示框,通过ratio设置此ImageView的宽高比例
 * 
 *
 */
public class FixRatioImageView extends ImageView {

	/**
	 * Width-to-height ratio; the default of 0 keeps the height from the parent spec.
	 */
	private float ratio;

	public FixRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixRatioImageView(Context context) {
		super(context);
	}

	/**
	 * 设置指定的宽高比
	 */
	public void setRatio(float ratio) {
		// Takes effect at the next measure pass; this setter does not request a layout itself.
		this.ratio = ratio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();
		if (ratio != 0) {
			// Example: width 300 px with ratio 1.5 gives height 200; the int cast drops any
			// fraction.
			childHeightSize = (int) (childWidthSize / ratio);
		}
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				childHeightSize, MeasureSpec.EXACTLY);
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
				MeasureSpec.EXACTLY);
		super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
	}
}
