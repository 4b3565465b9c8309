package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.pspdfkit.events.EventBus;

/**
 * Touch, lifecycle, drawing and matrix callbacks for one page input mode. The handlers shown
 * return false from onEnter, onStart and onStop.
 */
public interface InputHandler {
	/**
	 * Primary input dispatch channel method.
	 *
	 * @param motionEvent
	 * 		The next motion event.
	 *
	 * @return True if the event was handled, false otherwise.
	 */
	boolean onTouchEvent(MotionEvent motionEvent);

	/** Attaches this handler to its host. */
	void attach(ModeHostView modeManager, EventBus eventBus);

	boolean onEnter();

	boolean onStart();

	boolean onStop();

	/**
	 * Returns the annotation mode this handler belongs to.
	 *
	 * @return
	 * 		The handler's {@link AnnotationGroupKey}.
	 */
	AnnotationGroupKey getAnnotationMode();

	/**
	 * Called when the page's transformation matrix changes.
	 *
	 * @param matrix
	 *        The new matrix; copy it if it must be kept.
	 */
	void onMatrixChanged(final Matrix matrix);

	void onDraw(Canvas canvas);
}
