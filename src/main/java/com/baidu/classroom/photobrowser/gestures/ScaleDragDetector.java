/*
 * Passes each event first to a platform ScaleGestureDetector, which reports pinches as onScale. It
 * then follows one active pointer to report drags as position deltas once the movement passes the
 * touch slop. On lifting the finger it reports a fling when the drag was fast enough. One
 * VelocityTracker lives from ACTION_DOWN to ACTION_UP or ACTION_CANCEL.
 */
package com.baidu.classroom.photobrowser.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Finds pinch (scale), drag and fling gestures in the touch events of one view and reports them to
 * its OnGestureListener.
 */
public class ScaleDragDetector implements GestureDetector {
    private final ScaleGestureDetector mScaleDetector;
    /**
     * The distance a finger must move before a drag starts, in pixels scaled for the screen.
     */
    private final float mTouchSlop;
    private final float mMinimumVelocity;
    private OnGestureListener mListener;
    private VelocityTracker mVelocityTracker;
    private float mLastTouchX, mLastTouchY;
    private boolean mIsDragging;
    /**
     * −1 means there is no active pointer between gestures.
     */
    private int mActivePointerId = -1;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A factor that is NaN or infinite is dropped rather than passed on to the
                // matrices.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if (mListener != null) {
                    mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return mIsDragging;
    }

    private float getX(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        // findPointerIndex gives −1 when the pointer is missing from the event; index 0 is used in
        // that case.
        return ev.getX(index < 0 ? 0 : index);
    }

    private float getY(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        return ev.getY(index < 0 ? 0 : index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                // A new tracker for each gesture; it is recycled on ACTION_UP or ACTION_CANCEL.
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = getX(ev);
                mLastTouchY = getY(ev);
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getX(ev), y = getY(ev);
                float dx = x - mLastTouchX, dy = y - mLastTouchY;
                if (!mIsDragging) {
                    // Until a drag starts, the distance is measured from the down position. For
                    // example, with a slop of 8, a move of (6, 6) gives 8.49 and starts the drag.
                    // After that each dx, dy is measured from the previous move.
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    // Moves during a pinch are not reported, but the last position is still
                    // updated, so the picture does not jump when the pinch ends.
                    if (mListener != null && !mScaleDetector.isInProgress()) {
                        mListener.onDrag(dx, dy);
                    }
                    mLastTouchX = x;
                    mLastTouchY = y;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == mActivePointerId) {
                    // When the active finger lifts, the detector follows another finger: index 1
                    // if the lifted finger was at index 0, otherwise index 0. Resetting the last
                    // position prevents a jump.
                    int newIndex = index == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newIndex);
                    mLastTouchX = ev.getX(newIndex);
                    mLastTouchY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mLastTouchX = getX(ev);
                    mLastTouchY = getY(ev);
                    mVelocityTracker.addMovement(ev);
                    // 1000 gives the velocity in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker.getYVelocity();
                    // A fling needs only one axis to reach the platform's minimum fling speed.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity && mListener != null) {
                        // The velocities are negated, so a finger moving right (positive vX) gives
                        // a falling scroll position, as the attacher's OverScroller expects.
                        mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = -1;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        // Every event is consumed, including those not handled above.
        return true;
    }
}
