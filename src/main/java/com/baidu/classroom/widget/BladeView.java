/*
 * Draws a vertical strip of the 27 index letters, each given an equal slice of the view's height,
 * and turns touches into letter picks. onTouchEvent maps the touch's y to a slot, choose reports
 * the slot only when it changes and is in range, and onDraw highlights the chosen slot and shades
 * the strip while the finger is down. The chosen index and the shading flag are shared between
 * touch handling and drawing, and each change ends in invalidate so the next draw shows it.
 */
package com.baidu.classroom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Side index bar of the letters "#" and A to Z, top to bottom. Touching or sliding over a letter
 * reports it once to the OnItemClickListener; the bar is shaded while it is touched.
 */
public class BladeView extends View {

    public interface OnItemClickListener {
        void onItemClick(String s);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnItemClickListener mOnItemClickListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter is chosen; it is reset on up or cancel so touching the same letter again
     * reports it anew.
     */
    private int mChoose = -1;
    private boolean mShowBackground;

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowBackground) {
            canvas.drawColor(Color.parseColor("#40000000"));
        }
        int width = getWidth();
        float itemHeight = getHeight() / (float) LETTERS.length;
        // The text is 80% of the smaller of slot height and view width, so a letter fits its slot
        // in both directions.
        mPaint.setTextSize(Math.min(itemHeight * 0.8f, width * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.DKGRAY);
            mPaint.setFakeBoldText(i == mChoose);
            float x = (width - mPaint.measureText(LETTERS[i])) / 2;
            // The baseline sits 80% down the slot: a height of 540 gives slots 20 tall, and "A" (i
            // = 1) is drawn at y = 36.
            float y = itemHeight * i + itemHeight * 0.8f;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int height = getHeight();
        // For example height 540 and y = 100 give 100 / 540 * 27 = 5.0, index 5, "E". Touches
        // above or below the view give indexes outside 0 to 26, which choose ignores; a zero
        // height gives -1.
        int index = height <= 0 ? -1 : (int) (event.getY() / height * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mShowBackground = true;
                choose(index);
                break;
            case MotionEvent.ACTION_MOVE:
                choose(index);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mShowBackground = false;
                mChoose = -1;
                invalidate();
                break;
            default:
                break;
        }
        // Returning true claims the gesture, so MOVE and UP events keep arriving after DOWN.
        return true;
    }

    private void choose(int index) {
        // Sliding within one slot fires no repeated callbacks.
        if (index != mChoose && index >= 0 && index < LETTERS.length) {
            mChoose = index;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(LETTERS[index]);
            }
        }
        // Redraws even when no new letter was chosen, so the shading set on DOWN appears.
        invalidate();
    }
}
