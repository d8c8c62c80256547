/*
 * Draws a pie chart in the left half of the view and a two-column legend in the right half. The
 * percents, colors and titles must all be set before the first draw, because onDraw reads the
 * three arrays without null checks. Slices start at 12 o'clock (-90°) and run clockwise. Legend
 * rows fill the left column and then the right, and each entry uses the same color index as its
 * slice.
 */
package com.baidu.classroom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.baidu.classroom.R;

public class PieView extends View {

	private Paint mPaint;
	private Paint mPaint2;
	private static final int ANIM_TOTAL_TIME = 1000;
	private float mStart;
	/**
	 * One row per slice, ordered {alpha, red, green, blue}.
	 */
	private int[][] mColorArray; //ARGB
	private int[] mPercentArray;
	private String[] mCellArray;
	private int mPercent;
	private int mCellNum;
	private float mSweep;

	private float mMarginPie;
	private float mCellRectSize;
	
	private Context mContext;
	
	private static final String TAG = "PieView";
	
	public PieView(Context context) {
		// Through this path attrs is null, so mMarginPie and mCellRectSize stay 0.
		this(context, null);
		mStart  = -90;
	}
	
	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStart  = -90;
		mContext = context;
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		
		mPaint2 = new Paint();
		mPaint2.setAntiAlias(true);
		mPaint2.setStyle(Paint.Style.FILL);
		
		
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PieView);
			// Reads the first two styleable entries, defaulting to 50 and 40 pixels.
			mMarginPie = a.getDimensionPixelSize(0, 50);
			mCellRectSize = a.getDimensionPixelSize(1, 40);
			a.recycle();

		} 
	}

	public void setColorCount(int[][] array){
		mColorArray = array;
	}
	
	public void setPercent(int[] array) {
		mPercentArray = array;
		// mCellNum is set by whichever of setPercent or setCellTitle runs last; the legend loop
		// uses it.
		mCellNum = mPercentArray.length;
	}

	public void setCellTitle(String[] array){
		mCellArray = array;
		mCellNum = mCellArray.length;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int left = getPaddingLeft();
		int top = getPaddingTop();
		// The pie box is square: its side is the left half's width minus padding. A width of 800
		// with no padding gives 0..400 on both axes.
		int right = getWidth()/2 - getPaddingRight();
		int bottom = top + (right - left);

		final RectF oval = new RectF(left, top, right, bottom);
		
		int total_count = mPercentArray.length;
		mStart = -90;
		for (int i = 0; i < total_count; i++) {
			// Each percent point is 3.6 degrees, rounded. A value of 25 gives 90, and 33 gives
			// 118.8, which rounds to 119.
			float sweep = (float) Math.round(mPercentArray[i]*3.6);
			mPaint.setColor(Color.argb(mColorArray[i][0], mColorArray[i][1],mColorArray[i][2],mColorArray[i][3]));
			canvas.drawArc(oval, mStart, sweep, true, mPaint);
			mStart = mStart + sweep;
		}

		// Rows are the cell count divided by 2, rounded up, so 5 titles give 3 rows. At least one
		// title is needed, because textH divides by rows.
		int rows = mCellNum/2;
		if (mCellNum%2 == 1) {
			rows = rows + 1;
			
		}
		int textH = (bottom-top)/rows;

		mPaint2.setTextSize(40);
		Paint.FontMetrics fm = mPaint2.getFontMetrics();  
		// Puts the text baseline so the glyphs are vertically centered in a row of height textH.
		float textCenterVerticalBaselineY = textH/2 - fm.descent + (fm.bottom - fm.top)/2;  
		Log.d(TAG, textH+","+bottom+","+top +","+ textCenterVerticalBaselineY);
		
		// The left legend column starts mMarginPie past the pie. The right column starts at
		// getWidth()/4*3 in integer math, so a width of 801 gives 600.
		float xStart = (float)(right + mMarginPie);
		// Offset that centers the color square vertically within its row.
		float yStart = ((textH - mCellRectSize)/2);
		
		int index =0;
		int i=0;
		for (i = 0; i < rows; i++) {
			mPaint.setColor(Color.argb(mColorArray[index][0], mColorArray[index][1],mColorArray[index][2],mColorArray[index][3]));
			canvas.drawRect(xStart, top + yStart + i*textH, xStart + mCellRectSize,top + yStart + i*textH + mCellRectSize, mPaint);
			canvas.drawText(mCellArray[index], xStart + mCellRectSize+30,i*textH+top+textCenterVerticalBaselineY, mPaint2);

			
			Log.d(TAG,"Y"+(i*textH+top+textCenterVerticalBaselineY));
			index = index + 1;
			Log.d(TAG,"onDraw" );
			// With an odd count the last row has only a left entry.
			if (index < mCellNum) {
				mPaint.setColor(Color.argb(mColorArray[index][0], mColorArray[index][1],mColorArray[index][2],mColorArray[index][3]));
				canvas.drawRect(getWidth()/4*3, top + yStart + i*textH, getWidth()/4*3+ mCellRectSize,top + yStart + i*textH + mCellRectSize, mPaint);
				canvas.drawText(mCellArray[index], getWidth()/4*3+ mCellRectSize+30,i*textH+top+textCenterVerticalBaselineY, mPaint2);
				index = index + 1;
				Log.d(TAG,"Y"+(i*textH+top+textCenterVerticalBaselineY));

			}
		}
	}

	public int getPercent() {
		return mPercent;
	}
	
	
	
	public void startAnim(){
		AccDecAnim anim = new AccDecAnim();
		anim.start();
	}
	
	public class AccDecAnim extends Animation {
		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			
			setDuration(ANIM_TOTAL_TIME);
			setInterpolator(new AccelerateDecelerateInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Eases progress as (cos(π(1 + t)) + 1) / 2, so t of 0, 0.5 and 1 give 0, 0.5 and 1.
			// mSweep then runs from 0 to -360.
			float percent = (float) (1/2d * (Math.cos(Math.PI * (1 + interpolatedTime)) + 1));
			Log.d("View", interpolatedTime + "," + percent);
			mSweep = -360 * percent;
			invalidate();
		} 
	}

	
	
}
