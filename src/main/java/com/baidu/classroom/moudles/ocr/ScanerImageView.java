/*
 * Shows the photo under recognition with a soft rounded shadow around the image's drawn bounds
 * and, while shouldScan is on, a laser bitmap line that sweeps down the view. onDraw paints the
 * shadow, then the image, then the line. While scanning, it schedules the next frame 30 ms later,
 * so the sweep runs until setShouldScan(false) or the drawable is removed. The scan range is taken
 * once from the drawing rect of the first scanned frame.
 */
package com.baidu.classroom.moudles.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.baidu.classroom.R;

public class ScanerImageView extends ImageView {
    private boolean shouldScan = true;
    private boolean shouldShowShadow = true;
    /**
     * Static sizes in pixels, recomputed in every constructor and shared by all instances.
     */
    private static int scanInsetX;
    private static int lineHeight;
    private static int cornerRadius;
    private static int shadowRadius;

    private Rect frameRect;

    /**
     * Tells drawScanLine to take the scan range from the current frame; after that the range is
     * kept.
     */
    boolean firstFrame = true;
    private RectF imageRect = new RectF();

    private Paint paint;

    private Bitmap laserBitmap;
    private int scanY;
    private int scanBottom;

    public ScanerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scanInsetX = dipToPx(context, 20);
        lineHeight = dipToPx(context, 3);
        cornerRadius = dipToPx(context, 20);
        shadowRadius = dipToPx(context, 10);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // The shadow layer on a filled shape needs software drawing on older Android versions,
        // hence the software layer set below.
        paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

        this.frameRect = new Rect();
        laserBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ocr_scan_laser)).getBitmap();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 10 dp above and below leaves room for the shadow's blur around the image.
        setPadding(0, dipToPx(context, 10), 0, dipToPx(context, 10));
    }

    public ScanerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanerImageView(Context context) {
        this(context, null);
    }

    public void setShouldScan(boolean shouldScan) {
        this.shouldScan = shouldScan;
        invalidate();
    }

    public void setShouldShowShadow(boolean shouldShowShadow) {
        this.shouldShowShadow = shouldShowShadow;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null && shouldShowShadow) { //绘制Drawable四周的阴影
            // Maps the drawable's intrinsic bounds through the image matrix into view coordinates,
            // then adds the top padding that ImageView applies when drawing.
            Matrix imageMatrix = getImageMatrix();
            imageRect.top = 0;
            imageRect.bottom = drawable.getIntrinsicHeight();
            imageRect.left = 0;
            imageRect.right = drawable.getIntrinsicWidth();
            imageMatrix.mapRect(imageRect);
            imageRect.top += getPaddingTop();
            imageRect.bottom += getPaddingTop();
            // Drawn before super.onDraw, so the image covers the black rectangle and only the
            // blurred shadow around it stays visible.
            canvas.drawRoundRect(imageRect, cornerRadius, cornerRadius, paint);
        }

        super.onDraw(canvas);

        if (shouldScan && drawable != null) {
            getDrawingRect(frameRect);
            drawScanLine(canvas, frameRect);
            postInvalidateDelayed(30);
        }
    }

    private Rect drawRect = new Rect();

    private void drawScanLine(Canvas canvas, Rect frame) {
        if (firstFrame) {
            firstFrame = false;
            scanY = frame.top;
            scanBottom = frame.bottom;
        }
        scanY += 4;
        // Wraps back to the top once the line reaches the bottom captured on the first frame.
        if (scanY >= scanBottom) {
            scanY = frame.top;
        }
        drawRect.left = frame.left + scanInsetX;
        drawRect.right = frame.right - scanInsetX;
        drawRect.top = scanY;
        drawRect.bottom = scanY + lineHeight;
        // The laser bitmap is stretched into a band lineHeight tall, inset by scanInsetX on each
        // side.
        canvas.drawBitmap(laserBitmap, null, drawRect, paint);
    }

    public int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, and adding 0.5 before
        // truncation gives 5.
        return (int) (dipValue * scale + 0.5f);
    }

}
