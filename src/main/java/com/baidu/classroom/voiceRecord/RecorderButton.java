/*
 * Draws a round record button: a thin light-grey ring around the view and a red rounded square in
 * the middle whose size and corner radius follow mAnimationRate. startRecord and stopRecord each
 * run a 300 ms CallbackableAnimation whose callback sets mAnimationRate, rising from 0 to 1 on
 * start and falling back on stop, and then invalidates, so onDraw morphs between a large circle
 * and a smaller rounded square. mAnimating is set by the callback's onStart and cleared by onEnd,
 * and while it is true both methods do nothing.
 */
package com.baidu.classroom.voiceRecord;

import com.evrira.doyao.skeleton.widget.AnimationCallback;
import com.evrira.doyao.skeleton.widget.CallbackableAnimation;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class RecorderButton extends View {

    private Context mContext;

    private ShapeDrawable mBorderRingShapeDrawable;

    private Path mCirclePath;
    private Paint mCirclePaint;
    private RectF mDrawingRect;
    private RectF mDrawingTempRect;

    /**
     * True between the running animation's onStart and onEnd callbacks; startRecord and stopRecord
     * check it so that two animations never overlap.
     */
    private boolean mAnimating;
    /**
     * Progress in [0, 1]: 0 is the idle circle and 1 the recording square; it keeps the last value
     * the callback set.
     */
    private float mAnimationRate;

    public RecorderButton(Context context) {
        this(context, null);
    }

    public RecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mBorderRingShapeDrawable = new ShapeDrawable(new OvalShape());
        mBorderRingShapeDrawable.getPaint().setColor(Color.LTGRAY);
        mBorderRingShapeDrawable.getPaint().setStrokeWidth(dip2px(getContext(), 1f));
        mBorderRingShapeDrawable.getPaint().setStyle(Paint.Style.STROKE);

        mCirclePath = new Path();
        mDrawingRect = new RectF();
        mDrawingTempRect = new RectF();

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(Color.RED);
    }

    /**
     * Reused on every frame to scale the drawing rectangle about its centre.
     */
    protected Matrix mBaseMatrix = new Matrix();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mDrawingRect.set(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 1dp inset on each side keeps the 1dp stroke, which straddles the oval's edge, from
        // being clipped at the view bounds.
        int ringPading = dip2px(getContext(), 1f);
        mBorderRingShapeDrawable.setBounds(ringPading, ringPading, getWidth() - ringPading, getHeight() - ringPading);
        mBorderRingShapeDrawable.draw(canvas);

        mCirclePath.reset();
        float animatingScale = 0.7f;
        // The scale runs from 0.7 at rate 0 down to 0.4 at rate 1; halfway it is 0.7 - 0.3 * 0.5 =
        // 0.55.
        animatingScale += -0.3f * mAnimationRate;

        mBaseMatrix.reset();

        mDrawingTempRect.set(mDrawingRect);
        // Scaling about the centre keeps the shape centred; a 100-pixel square view at scale 0.7
        // maps to the rectangle 15..85.
        mBaseMatrix.setScale(animatingScale, animatingScale, mDrawingTempRect.width() / 2, mDrawingTempRect.height() / 2);
        mBaseMatrix.mapRect(mDrawingTempRect);

        // The divisor goes from 2 to 10. At rate 0 the radius is half the scaled width, so the
        // rounded rect is a full circle; at rate 1 on a 100-pixel view the width is 40 and the
        // radius 4, giving a square with small rounded corners.
        float radius = mDrawingTempRect.width() / (8f * mAnimationRate + 2f);
        float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        mCirclePath.addRoundRect(mDrawingTempRect, outerR, Path.Direction.CW);
        canvas.drawPath(mCirclePath, mCirclePaint);
    }

    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public void startRecord() {
        if (!mAnimating) {
            CallbackableAnimation animation = new CallbackableAnimation();
            animation.setRepeatCount(0);
            // Progress callbacks arrive at most every 20 ms instead of the default 50 ms.
            animation.setCallBackInterval(20);
            animation.setDuration(300);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setCallback(new AnimationCallback() {
                @Override
                public void callBack(float interpolatedTime, Transformation t) {
                    // Progress goes from 0 to 1 with deceleration, shrinking the circle into the
                    // square; invalidate makes onDraw repaint at the new rate.
                    mAnimationRate = interpolatedTime;
                    invalidate();
                }

                @Override
                public void onStart() {
                    mAnimating = true;
                }

                @Override
                public void onEnd() {
                    mAnimating = false;
                }
            });
            startAnimation(animation);
        }
    }

    public void stopRecord() {
        // Same guard as startRecord: while any animation is running, the call is ignored.
        if (!mAnimating) {
            CallbackableAnimation animation = new CallbackableAnimation();
            animation.setRepeatCount(0);
            animation.setCallBackInterval(20);
            animation.setDuration(300);
            animation.setCallback(new AnimationCallback() {
                @Override
                public void callBack(float interpolatedTime, Transformation t) {
                    // Reverses the progress from 1 down to 0, growing the square back into the
                    // circle.
                    mAnimationRate = 1 - interpolatedTime;
                    invalidate();
                }

                @Override
                public void onStart() {
                    mAnimating = true;
                }

                @Override
                public void onEnd() {
                    mAnimating = false;
                }
            });
            startAnimation(animation);
        }
    }
}
