/*
 * Draws the picture through two matrices. mBaseMatrix fits the drawable into the view. mSuppMatrix
 * holds the user's zoom and pan, and their product is set as the image matrix. Touch events go to
 * a ScaleDragDetector for pinch, drag and fling, and to a platform GestureDetector for taps. Every
 * change to mSuppMatrix ends in checkAndApply, which pulls the picture back so that no gap opens
 * inside the view. onDrag uses its result to decide whether the parent may take the touch.
 */
package com.baidu.classroom.photobrowser;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.baidu.classroom.photobrowser.gestures.GestureDetector;
import com.baidu.classroom.photobrowser.gestures.OnGestureListener;
import com.baidu.classroom.photobrowser.gestures.ScaleDragDetector;

/**
 * Gives an ImageView zoom (pinch, double tap) and pan (drag, fling) through its image matrix. The
 * picture is first fitted to the centre of the view; update() fits it again after a new drawable has
 * been set. While the picture is not zoomed, or is dragged past its edge, the parent (a pager) may
 * take the touch over.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        View.OnLayoutChangeListener {

    /**
     * Told when the view is tapped once (not double-tapped), with the tap position.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * The scale limits are relative to the fitted picture, not to its pixels; 4 means four times
     * the fitted size.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MID_SCALE = 2.0f;
    public static final float MAX_SCALE = 4.0f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Holds only the user's zoom and pan; update resets it to identity.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Reused for every draw: base first, then supp.
     */
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Reused by getDisplayRect, so a caller that keeps the rectangle must copy it first.
     */
    private final RectF mDisplayRect = new RectF();
    private final float[] mMatrixValues = new float[9];
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;
    private OnViewTapListener mViewTapListener;
    private OverScroller mScroller;
    /**
     * False while a pinch is running or has just ended, so a drag at that moment cannot hand the
     * touch to the parent.
     */
    private boolean mAllowParentIntercept = true;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        // The image matrix only takes effect with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        mScaleDragDetector = new ScaleDragDetector(imageView.getContext());
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (mViewTapListener != null) {
                            mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        // Double taps cycle through the scales: 1 goes to 2, 2 goes to 4, 4 goes
                        // back to 1, and 3 goes to 4.
                        float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                        setScale(target, e.getX(), e.getY());
                        return true;
                    }
                });
        // If the view has not been laid out yet, its width is 0 and the base stays identity;
        // onLayoutChange fits the picture once the size is known.
        update();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    /** The zoom relative to the fitted picture: 1 when not zoomed. */
    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Reading the x scale as the length of the first column gives the right value even if the
        // matrix held a rotation; without one it equals MSCALE_X.
        return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
                + mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale, float focusX, float focusY) {
        // The requested scale is clamped to 1..4 and then applied as a ratio around the focus. For
        // example, setScale(5) from 2 targets 4, which is a postScale by 2.
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndApply();
    }

    /** Fits the current drawable to the view again and drops any zoom or pan. */
    public void update() {
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        Drawable d = mImageView.getDrawable();
        int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        // With no drawable or no size yet, the base stays identity and the picture is drawn at its
        // intrinsic size.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER scales the picture evenly so it fits whole and then centres it. For example,
            // 2000×1000 into 1000×1000 gives 1000×500, with 250 free above and below.
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        mSuppMatrix.reset();
        applyMatrix();
    }

    /** Where the picture is drawn now, in view coordinates, or null without a drawable. */
    public RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The drawable's intrinsic bounds are mapped through the full draw matrix, so the result
        // includes both the fit and the user's zoom and pan.
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // postConcat applies supp after base, so zoom focus points and pan offsets are in view
        // coordinates.
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private void applyMatrix() {
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /** Keeps the picture centred when smaller than the view and its edges at the view's edges. */
    private boolean checkAndApply() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return false;
        }
        float viewWidth = mImageView.getWidth(), viewHeight = mImageView.getHeight();
        float dx = 0, dy = 0;
        // When the picture is no taller than the view it is centred vertically; otherwise any gap
        // at the top or bottom is closed. For example, with a view 1000 high and the picture 500
        // high at top 100, dy = 250 − 100 = 150.
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // Only the horizontal axis decides atEdge: it is false only when the picture is wider than
        // the view and overhangs both sides.
        boolean atEdge = true;
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        } else {
            atEdge = false;
        }
        // The correction goes into supp, so later reads of the display rect already include it.
        mSuppMatrix.postTranslate(dx, dy);
        applyMatrix();
        return atEdge;
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        boolean atEdge = checkAndApply();
        ViewParent parent = mImageView.getParent();
        // The touch goes back to the parent only when no pinch is active or just ended, and when
        // the picture is at a horizontal edge or not zoomed in.
        if (parent != null && mAllowParentIntercept && !mScaleDragDetector.isScaling()
                && (atEdge || getScale() <= MIN_SCALE)) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        final RectF rect = getDisplayRect();
        // A picture that is not zoomed in has nothing to fling over.
        if (rect == null || getScale() <= MIN_SCALE) {
            return;
        }
        mScroller = new OverScroller(mImageView.getContext());
        final int viewWidth = mImageView.getWidth(), viewHeight = mImageView.getHeight();
        // The scroller works in scroll positions, where the position is −left, in the range
        // 0..(width − view). For example, a 2000 wide picture in a 1000 wide view at left −300
        // starts at 300, with a maximum of 1000.
        final int startLeft = Math.round(-rect.left), startTop = Math.round(-rect.top);
        int maxX = Math.max(0, Math.round(rect.width() - viewWidth));
        int maxY = Math.max(0, Math.round(rect.height() - viewHeight));
        mScroller.fling(startLeft, startTop, Math.round(velocityX), Math.round(velocityY), 0, maxX, 0, maxY);
        mImageView.postOnAnimation(new Runnable() {
            private int mLastX = startLeft, mLastY = startTop;

            @Override
            public void run() {
                if (mScroller != null && mScroller.computeScrollOffset()) {
                    int x = mScroller.getCurrX(), y = mScroller.getCurrY();
                    // A rising scroll position moves the picture left, so each frame translates by
                    // the previous position minus the current one.
                    mSuppMatrix.postTranslate(mLastX - x, mLastY - y);
                    checkAndApply();
                    mLastX = x;
                    mLastY = y;
                    // The loop runs once per frame until the scroller finishes, or until onTouch
                    // sets mScroller to null on a new touch.
                    mImageView.postOnAnimation(this);
                }
            }
        });
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // A gesture is ignored when it pushes past a limit already reached: at 4 a pinch out does
        // nothing, while a pinch in still works.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE || scaleFactor > 1f)) {
            // For example, a scale of 3.5 with a factor of 1.5 would give 5.25; it is clamped to
            // 4, so the postScale uses 4/3.5.
            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
            float factor = target / scale;
            mSuppMatrix.postScale(factor, factor, focusX, focusY);
            checkAndApply();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (mImageView.getDrawable() == null) {
            // Returning false leaves the view's own touch handling in place when there is nothing
            // to zoom.
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                // From the first touch the parent may not intercept, until onDrag allows it again.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            if (mScroller != null) {
                // A new touch stops a running fling, and clearing mScroller ends its frame loop.
                mScroller.forceFinished(true);
                mScroller = null;
            }
        }
        boolean wasScaling = mScaleDragDetector.isScaling();
        mScaleDragDetector.onTouchEvent(ev);
        // The flag is false if a pinch was running before this event or is running after it, so
        // the event that ends a pinch still blocks the parent.
        mAllowParentIntercept = !wasScaling && !mScaleDragDetector.isScaling();
        mTapDetector.onTouchEvent(ev);
        if ((ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
                && getScale() < MIN_SCALE) {
            // When the finger lifts below scale 1, the picture is brought back to scale 1 around
            // the view's centre.
            setScale(MIN_SCALE, v.getWidth() / 2f, v.getHeight() / 2f);
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The picture is refitted only when the size changes, not when the view just moves;
        // refitting drops any zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
