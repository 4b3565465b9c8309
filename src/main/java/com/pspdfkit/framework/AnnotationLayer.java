/*
 * Wraps each annotation on one page, drawing link annotations with their own renderer, and draws
 * them over the page through the document's PDF-to-view matrix. Touch handling runs through the
 * TouchHandler, whose methods share the touched and tapTarget fields. A touch picks the topmost
 * annotation under the finger, and a confirmed tap goes first to the callback and then to the
 * annotation's own handler. Hit tests use the screen rectangles that draw last computed, and tap
 * points are mapped back through the matrix draw last filled, so draw must have run before touches
 * are handled.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's annotations that react to touch, drawn over the page: a tap on a link highlights it
 * while pressed and then runs its action.
 */
public final class AnnotationLayer extends PageView.PageRenderParams {

    /**
     * Gets the first chance at a tap; returning true stops the annotation's own handling.
     */
    public interface AnnotationTouchCallback {
        boolean onAnnotationTouch(Annotation relatedAnnotation, MotionEvent relatedEvent, PointF pagePoint);
    }

    /**
     * The gesture hooks that the page feeds its touch events to.
     */
    public final GestureHandler gestureHandler = new TouchHandler();
    private final EventBus eventBus;
    private final AnnotationTouchCallback callback;
    private final AnnotationRenderConfiguration renderConfiguration = new AnnotationRenderConfiguration();
    /**
     * Kept in provider order, so later entries are drawn on top and are found first by findAt.
     */
    private final List<AnnotationWrapper> wrappers = new ArrayList<>();
    /**
     * Refilled on each draw and reused to map tap points back to page coordinates.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Set on touch down and cleared on cancel or recycle.
     */
    private AnnotationWrapper touched;
    /**
     * Set on touch down, then consumed by the next single tap or cleared by recycle.
     */
    private AnnotationWrapper tapTarget;

    public AnnotationLayer(PageView page, PSPDFConfiguration configuration, PageLayout.State pageState, EventBus eventBus,
            AnnotationTouchCallback callback) {
        super(page, pageState);
        this.eventBus = eventBus;
        this.callback = callback;
        loadAnnotations();
    }

    private void loadAnnotations() {
        // Cleared first so that a reload replaces the list instead of adding to it.
        wrappers.clear();
        for (Annotation annotation : pageState.document.getAnnotationProvider().getAnnotations(pageIndex)) {
            wrappers.add(annotation instanceof LinkAnnotation ? new LinkAnnotationRenderer((LinkAnnotation) annotation) : new AnnotationWrapper(annotation));
        }
    }

    public final void draw(Canvas canvas) {
        page.getParentView().getPdfToViewMatrix(matrix);
        for (AnnotationWrapper wrapper : wrappers) {
            // The screen rectangle must be refreshed before drawing, because findAt hit-tests
            // against it.
            wrapper.pageRect.updateScreenRect(matrix);
            wrapper.draw(page.getContext(), renderConfiguration, canvas);
        }
    }

    public final void onAnnotationUpdated(Annotation annotation) {
        // Updates to annotations on other pages are ignored; a match reloads the whole page's list
        // and redraws.
        if (annotation.getPageIndex() == pageIndex) {
            loadAnnotations();
            page.invalidate();
        }
    }

    private AnnotationWrapper findAt(MotionEvent event) {
        // Walks from the end so that the topmost annotation wins where rectangles overlap.
        for (int i = wrappers.size() - 1; i >= 0; i--) {
            RectF screenRect = wrappers.get(i).pageRect.getScreenRect();
            if (screenRect.contains(event.getX(), event.getY())) {
                return wrappers.get(i);
            }
        }
        return null;
    }

    @Override
    public final void recycle() {
        // Drops both touch references so that a recycled page cannot act on a stale annotation.
        touched = null;
        tapTarget = null;
    }

    final class TouchHandler extends GestureAdapter {
        @Override
        public final void onTouchDown(MotionEvent e) {
            // The tap target is taken here and kept past the release, which cancels every handler
            // before the tap is confirmed; the handler list this sits in calls no prepareTap.
            tapTarget = touched = findAt(e);
            // Redraws only when the touched annotation is editable; a touch outside every
            // annotation leaves touched null.
            if (touched != null && touched.isEditable()) {
                page.invalidate();
            }
        }

        @Override
        public final boolean onSingleTap(MotionEvent e) {
            // Taken and cleared at once, so one touch down yields at most one tap action.
            AnnotationWrapper wrapper = tapTarget;
            tapTarget = null;
            if (wrapper == null) {
                return false;
            }
            PointF pagePoint = new PointF(e.getX(), e.getY());
            // Turns view coordinates into page coordinates with the inverse of the matrix from the
            // last draw.
            MatrixUtils.invertMapPoint(pagePoint, matrix);
            if (callback.onAnnotationTouch(wrapper.annotation, e, pagePoint)) {
                return true;
            }
            // Reached only when the callback declined the tap; the wrapper's result becomes the
            // tap's result.
            return wrapper.handleEvent(eventBus);
        }

        @Override
        public final void onCancel(MotionEvent e) {
            // Redraws only for a resizable annotation; tapTarget is deliberately left set so the
            // tap can still fire.
            if (touched != null && touched.isResizable()) {
                page.invalidate();
            }
            touched = null;
        }
    }
}
