/*
 * Turns a confirmed single tap on a page into a new, empty free text annotation and tracks it as
 * the one being edited until it is deselected, the document moves to another page, or the mode
 * stops. attach must run first: it takes the page layout and document from the host view,
 * registers for creation-settings, deselection and update events from the annotation manager, and
 * listens for page changes. A tap goes from onTouchEvent through the gesture recognizer to
 * FreeTextTapListener, which ends any free text edit in progress and calls onTap to build the
 * annotation, zoom to it and add it. When editing ends, an annotation whose contents are still
 * empty is removed from the page before completion is reported; otherwise completion is reported
 * at once.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.listeners.SimpleDocumentListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;
import com.pspdfkit.utils.Size;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Controls the creation of free text annotations.
 */
public class FreeTextCreationHandler
        implements AnnotationModeHandler, PSPDFAnnotationManager.OnAnnotationCreationModeSettingsChangeListener,
        PSPDFAnnotationManager.OnAnnotationDeselectedListener, PSPDFAnnotationManager.OnAnnotationUpdatedListener {

    /**
     * Set by the first update of the edited annotation so that onAnnotationUpdated selects it with
     * animation only once; reset whenever editing ends.
     */
    private boolean annotationModified = false;
    /**
     * The free text annotation made by the last tap and still being edited; null when nothing is
     * being edited.
     */
    FreeTextAnnotation editingAnnotation = null;
    final AnnotationCreationModeController modeContext;
    private final Context context;
    private final GestureRecognizer tapDetector;
    private PageLayout pageLayout;
    private PSPDFDocument document;

    /**
     * Raw screen position of the last down event, compared with the tap position to reject
     * gestures that moved; cleared when a touch ends.
     */
    private Point lastTapPoint;
    /**
     * Page-change listener created in attach and registered with the fragment; kept so
     * unregisterListeners can remove that same instance.
     */
    private SimpleDocumentListener listener;

    public FreeTextCreationHandler(@NonNull final AnnotationCreationModeController modeContext) {
        this.modeContext = modeContext;
        this.context = this.modeContext.getContext();
        this.tapDetector = new GestureRecognizer(modeContext.getContext(), new FreeTextTapListener());
    }

    /**
     * If the edited annotation has no text, removes it from the page asynchronously and reports
     * completion only once removal finishes, returning true so callers skip their own commit.
     * Returns false when there is no document, no edited annotation, or it has text;
     * TextUtils.isEmpty treats null contents as empty.
     */
    private boolean discardEmptyAnnotation() {
        if (document != null && editingAnnotation != null && TextUtils.isEmpty(editingAnnotation.getContents())) {
            // Captured in a local because callers clear editingAnnotation right after this
            // returns, before the asynchronous removal completes.
            final Annotation annotation = editingAnnotation;
            document.getInternal().annotationProvider.removeAnnotationFromPageAsync(annotation)
                    .subscribe(new ActionSubscriber<Void>() {

                        @Override
                        public final void onCompleted() {
                            commitAnnotation(annotation);
                        }

                    });
            return true;
        }
        return false;
    }

    /**
     * Reports the annotation as completed to the annotation manager; needs attach to have set
     * document and pageLayout.
     */
    private void commitAnnotation(@NonNull final Annotation annotation) {
        assert document != null;
        pageLayout.getContext();
        AnnotationUtils.notifyAnnotationCompleted(document.getInternal(), modeContext.annotationManager(), annotation);
    }

    @Override
    public final boolean onTouchEvent(@NonNull final MotionEvent motionEvent) {
        // While an annotation is being edited, the page editor's selection sees each touch first,
        // and the tap detector gets it only if the selection does not consume it. With nothing
        // being edited, every event goes straight to the tap detector.
        return editingAnnotation != null && pageLayout.getPageEditor().dispatchTouchToSelection(motionEvent)
                || tapDetector.onTouchEvent(motionEvent);
    }

    @Override
    public final void onMatrixChanged(@NonNull final Matrix newViewMatrix) {
    }

    @Override
    public final void onDraw(@NonNull final Canvas canvas) {
    }

    @Override
    public final boolean onEnter() {
        // Removes the listeners first, then ends any edit without notification.
        unregisterListeners();
        finishEditing(false);
        return false;
    }

    @Override
    public final boolean onStart() {
        onEnter();
        modeContext.deselectAnnotation(this);
        return false;
    }

    @Override
    public final boolean onStop() {
        // The edit is finished before the listeners are removed. Returning false tells
        // ModeHostView.clearModeHandler that no transform refresh is needed.
        finishEditing(false);
        unregisterListeners();
        modeContext.onAnnotationDeselected(this);
        return false;
    }

    /**
     * Removes the three annotation manager listeners and, if attach created one, the page
     * listener; the null check covers calls made before attach.
     */
    private void unregisterListeners() {
        modeContext.annotationManager().unregisterAnnotationCreationModeSettingsChangeListener(this);
        modeContext.annotationManager().unregisterAnnotationDeselectedListener(this);
        modeContext.annotationManager().unregisterAnnotationUpdatedListener(this);
        if (listener != null) {
            modeContext.getFragment().unregisterDocumentListener(listener);
        }
    }

    @Override
    @NonNull
    public final AnnotationGroupKey getAnnotationMode() {
        return AnnotationGroupKey.FREETEXT_ANNOTATIONS;
    }

    @Override
    @NonNull
    public final AnnotationType getAnnotationType() {
        return AnnotationType.FREETEXT;
    }

    @Override
    public void onAnnotationCreationModeSettingsChange(
            @NonNull final AnnotationCreationController controller) {
        // Applies a style change to the edited annotation, taking the text size from the
        // controller's thickness, then calls onSelected on every selection view so they pick up
        // the new style. Does nothing when no annotation is being edited.
        if (editingAnnotation != null) {
            editingAnnotation.setTextColor(controller.getColor());
            editingAnnotation.setTextSize(controller.getThickness());
            //noinspection unchecked
            for (final SelectableView v : pageLayout.getPageEditor().getSelectionViews()) {
                v.onSelected();
            }
        }
    }

    @Override
    public void onAnnotationDeselected(@NonNull final Annotation annotation, final boolean isCreatingNewAnnotation) {
        // Acts only on the annotation this handler is editing. It finishes the edit like
        // finishEditing does, but without deselecting again.
        if (annotation == editingAnnotation) {
            if (!discardEmptyAnnotation()) {
                commitAnnotation(editingAnnotation);
            }
            annotationModified = false;
            editingAnnotation = null;
        }
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        // The first update of the edited annotation selects it with animation; the flag stops
        // later updates from selecting it again.
        if (!annotationModified && annotation.equals(editingAnnotation)) {
            annotationModified = true;
            pageLayout.getPageEditor().selectAnnotationsWithAnimation(true, editingAnnotation);
        }
    }

    /**
     * pageX and pageY are view coordinates of the tap. Builds a square that starts at the tap,
     * converts it to PDF coordinates, moves it inside the page, zooms to it and adds it as an
     * empty annotation.
     */
    private void onTap(final float pageX, final float pageY) {
        if (document != null) {

            final int base = ViewUtils.dpToPx(pageLayout.getContext(), 80);
            // The 80dp side scales with the zoom: for example, a base of 160 pixels at zoomScale
            // 1.5 gives a 240-pixel square in view space.
            final int defaultSize = (int) (base * pageLayout.getState().zoomScale);

            final RectF rect = new RectF(pageX, pageY, defaultSize + pageX, defaultSize + pageY);
            final Matrix editorTransformation = pageLayout.getPdfToViewTransformation(null);
            /**
             * Since PSPDFKit works internally with PDF coordinates, and
             * PDF coordinates are inverted on base of PDF (y goes up), we need to
             * flip our initial rect to PDF coordinates. Otherwise it might be out of
             * page bounds.
             */
            MatrixUtils.flipMapRect(rect, editorTransformation);

            final Size projectedPageSize = document.getPageSize(pageLayout.getState().pageIndex);
            // Page bounds in PDF space, with top set to the page height and bottom to 0, so top
            // lies above bottom, unlike the usual RectF layout.
            final RectF pageRect = new RectF(0, projectedPageSize.height, projectedPageSize.width, 0);

            // Horizontal clamp. A rect that fits is shifted back inside with its width kept: on a
            // 600-wide page, 550..650 overflows right by 50 and becomes 500..600. A rect wider
            // than the page is centred, sticking out equally on both sides.
            if (rect.width() <= pageRect.width()) {
                if (rect.left < pageRect.left) {
                    final float delta = pageRect.left - rect.left;
                    rect.left = pageRect.left;
                    rect.right += delta;
                }
                if (rect.right > pageRect.right) {
                    final float delta = rect.right - pageRect.right;
                    rect.right = pageRect.right;
                    rect.left -= delta;
                }
            } else {
                // For example, a 700-wide rect on a 600-wide page gives delta 50, so left is -50
                // and right is 650.
                final float delta = (rect.width() - pageRect.width()) / 2f;
                rect.left = -delta;
                rect.right = pageRect.width() + delta;
            }

            // In PDF coordinates top is above bottom, so heights are measured as top - bottom.
            final float rectHeight = rect.top - rect.bottom;
            final float pageHeight = pageRect.top - pageRect.bottom;
            // Vertical clamp, mirroring the horizontal one with top above bottom: on an 800-high
            // page, top 850 and bottom 750 become 800 and 700. A taller rect is centred about the
            // page.
            if (rectHeight <= pageHeight) {
                if (rect.top > pageRect.top) {
                    final float delta = rect.top - pageRect.top;
                    rect.top = pageRect.top;
                    rect.bottom -= delta;
                }
                if (rect.bottom < pageRect.bottom) {
                    final float delta = pageRect.bottom - rect.bottom;
                    rect.bottom = pageRect.bottom;
                    rect.top += delta;
                }
            } else {
                final float delta = (rectHeight - pageHeight) / 2f;
                rect.top = pageHeight + delta;
                rect.bottom = -delta;
            }

            pageLayout.getParentView().zoomTo(rect, pageLayout.getState().pageIndex, 200, false);
            // The annotation starts with empty contents; if it is still empty when editing ends,
            // discardEmptyAnnotation removes it.
            editingAnnotation = new FreeTextAnnotation(pageLayout.getState().pageIndex, rect, "");
            modeContext.updateAnnotation(editingAnnotation);

            // Copy our style from the default creation controller to the new annotation.
            editingAnnotation.setTextColor(modeContext.getColor());
            editingAnnotation.setTextSize(modeContext.getThickness());

            // Added asynchronously; the completion callback runs on the main thread and reports
            // the edited annotation to the manager as updated.
            document.getInternal().annotationProvider.addAnnotationToPageAsync(editingAnnotation)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ActionSubscriber<Void>() {

                @Override
                public final void onCompleted() {
                    modeContext.annotationManager().onAnnotationUpdated(editingAnnotation, true);
                }

            });
        }
    }

    /**
     * needsNotification is passed to the page editor's deselect. The method then discards the
     * annotation if empty or commits it, and clears the editing state. It does nothing when no
     * annotation is being edited.
     */
    public final void finishEditing(boolean needsNotification) {
        if (editingAnnotation != null) {
            pageLayout.getPageEditor().deselectAnnotations(false, needsNotification);
            if (!discardEmptyAnnotation()) {
                commitAnnotation(editingAnnotation);
            }
            annotationModified = false;
            editingAnnotation = null;
        }
    }

    @Override
    public final void attach(@NonNull final ModeHostView hostView, @NonNull EventBus eventBus) {
        // pageLayout and document stay null until this runs, so touches and callbacks that use
        // them depend on attach having been called.
        pageLayout = hostView.getParentView();
        document = pageLayout.getState().document;

        modeContext.annotationManager().registerAnnotationCreationModeSettingsChangeListener(this);
        modeContext.annotationManager().registerAnnotationDeselectedListener(this);
        modeContext.annotationManager().registerAnnotationUpdatedListener(this);
        modeContext.onAnnotationSelected(this);

        listener = new SimpleDocumentListener() {

            @Override
            public final void onPageChanged(final PSPDFDocument document, final int page) {
                // Ends the edit without notification when the document reports a page other than
                // this layout's page.
                if (page != pageLayout.getState().pageIndex) {
                    finishEditing(false);
                }
            }

        };

        modeContext.getFragment().registerDocumentListener(listener);
    }

    /**
     * Creates a new free text annotation on a tap that did not move beyond the touch slop.
     */
    final class FreeTextTapListener extends GestureRecognizer.SimpleGestureListener {

        @Override
        public final boolean onDown(@NonNull final MotionEvent motionEvent) {
            // Raw coordinates are relative to the screen, so zooming or scrolling the page does
            // not affect the slop check.
            lastTapPoint = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
            return true;
        }

        @Override
        public final void onTouchEnd(@NonNull final MotionEvent motionEvent) {
            lastTapPoint = null;
        }

        @Override
        public final boolean onSingleTapConfirmed(@NonNull final MotionEvent motionEvent) {
            // A tap counts only if its raw position stays within touch slop of the down position.
            // Each free text handler among the controller's selected handlers then finishes its
            // edit, and only this handler asks for notification. onTap gets view-local
            // coordinates.
            if (lastTapPoint != null && ViewUtils.isWithinTouchSlop(context, lastTapPoint.x, lastTapPoint.y,
                    (int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                for (AnnotationModeHandler h : modeContext.selectedAnnotations) {
                    if (h instanceof FreeTextCreationHandler) {
                        ((FreeTextCreationHandler) h).finishEditing(h == FreeTextCreationHandler.this);
                    }
                }
                onTap(motionEvent.getX(), motionEvent.getY());
                return true;
            }
            return false;
        }
    }
}
