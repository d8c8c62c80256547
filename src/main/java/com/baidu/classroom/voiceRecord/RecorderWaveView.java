/*
 * Draws a bar chart of the latest byte array passed to updateVisualizer, with one vertical bar per
 * byte, spread across the full width with 4-pixel gaps and centred vertically. Each value is read
 * as a level out of 100 of the view height, and a zero value gets a minimum bar.
 */
package com.baidu.classroom.voiceRecord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音声波view
 */
public class RecorderWaveView extends View {

    private Paint paint = new Paint();
    private byte[] bytes;
    private float[] points;
    private Rect rect = new Rect();

    /**
     * Drawing mode; onDraw only has a branch for 1.
     */
    private byte type = 1;

    public RecorderWaveView(Context context) {
        super(context);
    }

    public RecorderWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bytes = null;

        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.theme_color));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Stores the array reference, not a copy, and requests a redraw from it.
     */
    public void updateVisualizer(final byte[] ftt) {
        bytes = ftt;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the first non-empty update arrives.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT);
        rect.set(0, 0, getWidth(), getHeight());
        switch (type) {
            case 1:
                for (int i = 0; i < bytes.length; i++) {
                    float barspace = 4f;
                    float barSpaceTotalWidth = barspace * (bytes.length - 1);
                    // The gaps take 4 * (n - 1) pixels and the rest is shared equally; with a
                    // width of 300 and 10 bytes, the gaps total 36, each bar is 26.4 wide, and bar
                    // i starts at 30.4 * i.
                    float barWidth = (rect.width() - barSpaceTotalWidth) / bytes.length;
                    float left = i * barspace + i * barWidth;

                    float dbMaxValue = 100f;//db max
                    float barMiniHeight = rect.height() * 0.1f;
                    float barHeight = barMiniHeight;
                    if (bytes[i] != 0) {
                        // The height is value / 100 of the view height, so a value of 50 on a
                        // 200-pixel view gives a 100-pixel bar, while 0 keeps the 10% minimum of
                        // 20 pixels.
                        barHeight = rect.height() / dbMaxValue * bytes[i];
                    }
                    // Top is half the leftover height, so each bar extends equally above and below
                    // the middle.
                    float top = (rect.height() - barHeight) / 2;

                    float right = left + barWidth;
                    float bottom = top + barHeight;
                    canvas.drawRect(left, top, right, bottom, paint);
                }
                break;
        }
    }
}
