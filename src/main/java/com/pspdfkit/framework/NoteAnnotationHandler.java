/*
 * Creates a note annotation when a touch goes down and comes back up within tap distance, placing
 * a fixed-size pin centered on the tap. The annotation is added to the page asynchronously, and
 * once that completes a command is posted on the event bus to open the editor for it. attach must
 * run before touch events, since it sets the page view, document, page index and event bus that
 * onTouchEvent uses.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import rx.Completable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class NoteAnnotationHandler implements AnnotationModeHandler {
	private Context context;
	private final AnnotationCreationModeController modeController;
	PSPDFDocument document;
	private PageLayout pageView;
	private int pageIndex;
	EventBus eventBus;

	/** The down point is stored in raw screen coordinates. */
	private Point downPoint;

	public NoteAnnotationHandler(AnnotationCreationModeController modeController) {
		this.modeController = modeController;
		context = modeController.getContext();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		boolean handled = false;
		// A note is created only on UP, after a recorded DOWN, when the raw positions are within
		// the platform's tap distance; a drag creates nothing.
		if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_UP && downPoint != null && ViewUtils.isWithinTapDistance(context, downPoint.x, downPoint.y, (int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
			// A zero-size rect at the tap is mapped into page coordinates and then grown by 16 on
			// each side, e.g. page point (100, 200) gives the pin bounds (84, 184) to (116, 216).
			RectF bounds = new RectF(motionEvent.getX(), motionEvent.getY(), motionEvent.getX(), motionEvent.getY());
			MatrixUtils.flipMapRect(bounds, pageView.getPdfToViewMatrix(null));
			// Note annotations have a fixed size.
			final int notePinSize = 32;
			bounds.inset(-notePinSize/2, -notePinSize/2);
			String iconName = modeController.getFragment().getAnnotationPreferences().getNoteAnnotationIcon(AnnotationType.NOTE);
			// The note starts with empty text and the icon from the annotation preferences.
			final NoteAnnotation annotation = new NoteAnnotation(pageIndex, bounds, "", iconName);

			modeController.updateAnnotation(annotation);

			annotation.setColor(modeController.getFragment().getAnnotationPreferences().getColor(AnnotationType.NOTE));
			Completable completable = document.getInternal().annotationProvider.addAnnotationToPageAsync(annotation);
			AnnotationSaver.ensureInitialized();
			// The add runs on a computation thread; the results are delivered on the main thread,
			// where the event bus is used.
			completable.subscribeOn(Schedulers.computation())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber() {
					@Override
					public void onCompleted() {
						// The editor opens only after the annotation is on the page.
						eventBus.post(new Commands.ShowAnnotationEditor(annotation, true));
					}
					@Override
					public void onError(Throwable e) {
						// On failure the error is only logged and no editor is opened.
						PDFLog.logErrorWithThrowable(2, "NoteCreationHandler", e, "Failed to create note annotation.", new Object[0]);
					}
					@Override
					public void onNext(Object o) {}
			});
			handled = true;
			// Cleared so the next note needs a new DOWN.
			downPoint = null;
		} else if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
			downPoint = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
			// DOWN is consumed so the tap can be tracked; MOVE events are not handled.
			handled = true;
		}
		return handled;
	}

	@Override
	public final void attach(ModeHostView modeManager, EventBus eventBus) {
		pageView = modeManager.getParentView();

		this.eventBus = eventBus;
		document = pageView.getState().document;
		pageIndex = pageView.getState().pageIndex;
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
		return AnnotationGroupKey.NOTE_ANNOTATIONS;
	}

	@Override
	public final void onMatrixChanged(Matrix matrix) {}

	@Override
	public final void onDraw(Canvas canvas) {}

	@Override
	public final AnnotationType getAnnotationType() {
		return AnnotationType.NOTE;
	}
}
