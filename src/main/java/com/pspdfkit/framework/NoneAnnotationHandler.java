/*
 * Handler for the mode with no annotation tool: it consumes no touches and draws nothing. It only
 * reports selection to the controller on attach and deselection on start and stop.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.events.EventBus;

public final class NoneAnnotationHandler implements AnnotationModeHandler {
	private final AnnotationCreationModeController modeController;

	public NoneAnnotationHandler(AnnotationCreationModeController modeController) {
		this.modeController = modeController;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		// Returning false leaves every touch unhandled by this handler.
		return false;
	}

	@Override
	public final void attach(ModeHostView modeManager, EventBus eventBus) {
		modeController.onAnnotationSelected(this);
	}

	@Override
	public final boolean onEnter() {
		return false;
	}

	@Override
	public final boolean onStart() {
		modeController.deselectAnnotation(this);
		return false;
	}

	@Override
	public final boolean onStop() {
		modeController.onAnnotationDeselected(this);
		return false;
	}

	@Override
	public final AnnotationGroupKey getAnnotationMode() {
		return AnnotationGroupKey.NONE_ANNOTATIONS;
	}

	@Override
	public final void onMatrixChanged(Matrix matrix) {}

	@Override
	public final void onDraw(Canvas canvas) {}

	@Override
	public final AnnotationType getAnnotationType() {
		return AnnotationType.NONE;
	}
}
