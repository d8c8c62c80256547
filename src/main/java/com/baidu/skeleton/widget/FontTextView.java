/*
 * TextView whose drawn text size is its original size times a static scale shared by every
 * instance, chosen through setFontSize.
 */
package com.baidu.skeleton.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 根据属性fontSize调整文字大小
 */
public class FontTextView extends TextView {

    public static float scale = 1.0f;

    public static int fontSize = 1;

    private float bsetTextSize = 0;


    /**
     * Sizes 1 to 4 map to scales 1.0, 0.8, 1.2 and 1.5; any other value is still stored in
     * fontSize but leaves scale unchanged. Views pick up the change only when they next draw.
     */
    public static void setFontSize(int size) {

        fontSize = size;

        switch (size) {

            case 1:
                scale = 1.0f;
                break;
            case 2:
                scale = 0.8f;
                break;
            case 3:
                scale = 1.2f;
                break;
            case 4:
                scale = 1.5f;
                break;
            default:
                break;
        }
    }

    public static int getFontSize() {
        return fontSize;
    }

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: base 40 px at size 4 draws at 60 px; scaling the saved base rather than
        // getTextSize keeps repeated draws from compounding the scale.
        if (bsetTextSize != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, bsetTextSize * scale);
        } else {
            // 首次绘制时记录原始字号并重绘，以便按比例缩放
            bsetTextSize = this.getTextSize();
            invalidate();
        }
        super.onDraw(canvas);
    }
}
