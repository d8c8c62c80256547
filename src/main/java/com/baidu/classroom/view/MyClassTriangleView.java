/*
 * Draws a white shape behind a TextView's text: a rectangle whose bottom edge narrows to a
 * downward point at the horizontal centre. onLayout stores the view's size in a rectangle in local
 * coordinates, and onDraw rebuilds the path from that rectangle on every frame before letting
 * TextView draw the text on top.
 */
package com.baidu.classroom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyClassTriangleView extends TextView {

    private Path mCirclePath;
    private Paint mCirclePaint;

    private RectF mDrawingRect;
    private RectF mDrawingTempRect;

    private int triangleHeight;

    public MyClassTriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePath = new Path();
        mCirclePaint = new Paint();

        mDrawingRect = new RectF();
        mDrawingTempRect = new RectF();

        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(Color.WHITE);

        // The point is 5dp tall; on a screen with density 2, dip2px gives (int)(5 * 2 + 0.5) = 10
        // pixels.
        triangleHeight = dip2px(context, 5f);
    }

    public MyClassTriangleView(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Local coordinates start at 0, so width()/2 later lands on the horizontal centre.
        mDrawingRect.set(0, 0, right - left, bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCirclePath.reset();
        mCirclePath.moveTo(mDrawingRect.left, mDrawingRect.top);
        mCirclePath.lineTo(mDrawingRect.right, mDrawingRect.top);
        // Both sides stop triangleHeight above the bottom, and the next point lies on the bottom
        // edge at the middle, so the lower edge becomes a V pointing down.
        mCirclePath.lineTo(mDrawingRect.right, mDrawingRect.bottom - triangleHeight);
        mCirclePath.lineTo(mDrawingRect.width() / 2, mDrawingRect.bottom);
        mCirclePath.lineTo(mDrawingRect.left, mDrawingRect.bottom - triangleHeight);
        mCirclePath.lineTo(mDrawingRect.left, mDrawingRect.top);
        canvas.drawPath(mCirclePath, mCirclePaint);
        // Called after drawPath so the text paints over the white shape rather than under it.
        super.onDraw(canvas);
    }

    public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 1.5dp
        // at density 3 gives 4.5 + 0.5 = 5.
        return (int) (dipValue * scale + 0.5f);
    }
}
