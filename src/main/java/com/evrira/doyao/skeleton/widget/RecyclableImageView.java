/*
 * Remembers the last bitmap passed to setImageBitmap and recycles it when the view is detached
 * from its window. Bitmaps set through the other setters are not tracked, and a bitmap shared with
 * another view can no longer be drawn there after the recycle.
 */
package com.evrira.doyao.skeleton.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that frees the bitmap it was given once it leaves the window.
 */
public class RecyclableImageView extends ImageView {
    private Bitmap ownBitmap;

    public RecyclableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        ownBitmap = bm;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The drawable is cleared before recycling so that the view never holds a recycled bitmap.
        setImageDrawable(null);
        if (ownBitmap != null && !ownBitmap.isRecycled()) {
            ownBitmap.recycle();
        }
        ownBitmap = null;
    }
}
