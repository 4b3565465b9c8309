/*
 * Holds one page's state and builds the page view and page editor around this layout. The
 * constructor hands every gesture type to the editor's handler first and the page view's receiver
 * second, and every touch goes to that gesture manager's detector. Measuring derives the zoom
 * scale from the width, and all three matrix getters return the PDF-to-view matrix built from it.
 * The page view is added at child index 0, so note views added later draw over it.
 */
package com.pspdfkit.framework.views.page;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.AnnotationHandler;
import com.pspdfkit.framework.DocumentView;
import com.pspdfkit.framework.GestureManager;
import com.pspdfkit.framework.GestureType;
import com.pspdfkit.framework.NoteAnnotationView;
import com.pspdfkit.framework.PageEditor;
import com.pspdfkit.framework.PageLayout2;
import com.pspdfkit.framework.PageView;
import com.pspdfkit.framework.Recyclable;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * One page on screen: the rendered page, the annotation editor's views and the note views, all
 * placed in the page's coordinates. Touches go to the page's gesture handlers.
 */
@SuppressLint("ViewConstructor")
public final class PageLayout extends PageLayout2 implements Recyclable {

    /** What the page shows: its document, index, size in points and current zoom. */
    public static final class State {
        public final PSPDFDocument document;
        public final int pageIndex;
        public final Size pageSize;
        /** The layout's zoom of this page. */
        public float zoom = 1f;
        /** View pixels per PDF point. */
        public float zoomScale = 1f;
        /** Annotations shown as live views, left out of the page render. */
        public final List<Integer> annotationObjectNumbers = new ArrayList<>();

        /**
         * The page size is read once into a final field, and the zoom scale is always computed
         * against it.
         */
        State(PSPDFDocument document, int pageIndex) {
            this.document = document;
            this.pageIndex = pageIndex;
            this.pageSize = document.getPageSize(pageIndex);
        }

        /** The annotation is drawn by the page render again. */
        public void addAnnotation(Annotation annotation) {
            // Boxing with Integer.valueOf selects remove(Object), which drops the first equal
            // element; a plain int would be taken as a list index. A number that is not in the
            // list leaves it unchanged.
            annotationObjectNumbers.remove(Integer.valueOf(annotation.getObjectNumber()));
        }

        /**
         * The caller gets a copy, so changing it does not touch the live list of excluded
         * annotations.
         */
        public ArrayList<Integer> getRenderOptions() {
            return new ArrayList<>(annotationObjectNumbers);
        }
    }

    private final DocumentView parentView;
    private final State state;
    private final PageView pageView;
    private final PageEditor pageEditor;
    private final GestureManager gestureManager;

    public PageLayout(DocumentView parentView, int pageIndex, PSPDFConfiguration configuration, EventBus eventBus,
            AnnotationHandler annotationHandler, PageView.TouchListener touchListener) {
        super(parentView.getContext());
        this.parentView = parentView;
        this.state = new State(parentView.getDocument(), pageIndex);
        this.pageView = new PageView(this, touchListener, configuration, eventBus);
        this.pageEditor = new PageEditor(this, configuration, annotationHandler);
        pageEditor.eventBus = eventBus;
        pageEditor.updateEditableTypes(state.document);
        gestureManager = new GestureManager(getContext());
        // Every gesture type gets the same pair of handlers, in the same order.
        for (GestureType type : GestureType.values()) {
            gestureManager.setHandlers(type, pageEditor.gestureHandler, pageView.getGestureReceiver());
        }
        // Children are not clipped to their own bounds, so a child's drawing is not cut off at its
        // edges.
        setClipChildren(false);
    }

    public final State getState() {
        return state;
    }

    public final PageEditor getPageEditor() {
        return pageEditor;
    }

    public final DocumentView getParentView() {
        return parentView;
    }

    public final PageView getPageView() {
        return pageView;
    }

    /** Sizes the page view and adds it; it renders once attached with a size. */
    public final void attachPage() {
        // The page view is only added when it has no parent, so a second call while it is attached
        // does nothing.
        if (pageView.getParent() == null) {
            pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Exact specs at this layout's current measured size; if this layout has not been
            // measured yet, both sizes are 0.
            pageView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            pageView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            addView(pageView, 0);
        }
    }

    /** Lays the page out again; with rerender the page bitmap is rendered anew. */
    public final void refresh(boolean rerender) {
        // The rerender path runs only for an attached page view. Otherwise only a new layout and a
        // redraw are requested.
        if (rerender && pageView.getParent() != null) {
            // The steps run in order: recycle, remove, re-measure and add again, then dispatch the
            // state change.
            pageView.recycle();
            removeView(pageView);
            attachPage();
            pageView.dispatchStateChange(1);
        }
        requestLayout();
        invalidate();
        pageView.invalidate();
    }

    public final void setSettled(boolean settled) {
        // Requests a redraw of the page view for either value of settled.
        pageView.invalidate();
    }

    public final void addPageChangeListener(PageView.PageChangeListener listener) {
        pageView.addListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Pixels per PDF point, taken from the width alone. A 612-point-wide page that is 1224
        // pixels wide gives 2.0, and the matrix uses the same scale for height.
        state.zoomScale = w / state.pageSize.width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // Takes the spec sizes whatever their mode, and updates the zoom scale here as well, so it
        // is current before onSizeChanged runs.
        state.zoomScale = getMeasuredWidth() / state.pageSize.width;
    }

    /** Maps PDF points (origin bottom left) to this view's pixels (origin top left). */
    public final Matrix getPdfToViewMatrix(Matrix matrix) {
        // A given matrix has its contents replaced and is returned; a new one is made only for
        // null.
        if (matrix == null) {
            matrix = new Matrix();
        }
        // Scaling y by the negative scale flips it, and the translate shifts the result back on
        // screen. With scale 2 and a page 792 points high, PDF (10, 0) maps to (20, 1584) and (10,
        // 792) maps to (20, 0).
        matrix.setScale(state.zoomScale, -state.zoomScale);
        matrix.postTranslate(0, state.pageSize.height * state.zoomScale);
        return matrix;
    }

    public final Matrix getPdfToViewTransformation(Matrix matrix) {
        return getPdfToViewMatrix(matrix);
    }

    @Override
    public final Matrix updateMatrix(Matrix matrix) {
        return getPdfToViewMatrix(matrix);
    }

    @Override
    public final float getZoomScale() {
        return state.zoomScale;
    }

    @Override
    public final RectF getPDFRect() {
        return state.pageSize.toRect();
    }

    /** The text block at a view point; the page's text has no known positions here. */
    public final RectF getRectAt(int x, int y) {
        return null;
    }

    public final NoteAnnotationView findNoteView(NoteAnnotation note) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Matches on the same instance (==), not equals; returns null when no child shows this
            // note.
            if (child instanceof NoteAnnotationView && ((NoteAnnotationView) child).getAnnotation() == note) {
                return (NoteAnnotationView) child;
            }
        }
        return null;
    }

    public final NoteAnnotationView createNoteView(NoteAnnotation note) {
        NoteAnnotationView view = new NoteAnnotationView(getContext());
        view.setAnnotation(note);
        // Every call adds a new view, even for a note that already has one.
        addView(view);
        return view;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return gestureManager.gestureDetector.onTouchEvent(event);
    }

    @Override
    public final void recycle() {
        // Only the page view is recycled; note views and editor views stay as children.
        pageView.recycle();
    }
}
