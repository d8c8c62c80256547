/*
 * Contract for a touch gesture detector that consumes motion events, reports scaling or dragging,
 * and notifies a listener.
 */
package com.baidu.classroom.photobrowser.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	public boolean onTouchEvent(MotionEvent e);
	public boolean isScaling ();
	public boolean isDragging ();	
	public void setOnGestureListener(OnGestureListener listener);
}
