/*
 * Manages selecting and directly editing annotations on one page. It hit-tests touches against
 * pageAnnotations, wraps the chosen annotations in selectable views inside a SelectionView, and
 * turns drags on that view into move or resize requests. selectAnnotationsWithAnimation builds the
 * views and, once every view reports it is ready for display, hands off to a
 * SelectionReadyCallback that shows the selection. deselectAnnotations reverses this: it returns
 * the views to the page layout, reports edits to annotationStorage and may wait for a page save.
 * selectionActive and selectedAnnotations are the state shared by both paths and the gesture
 * listener, and nothing is editable until updateEditableTypes fills editableTypes.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Completable;
import rx.schedulers.Schedulers;

public final class PageEditor implements FreeTextEditText.FreeTextListener, PSPDFAnnotationManager.OnAnnotationSelectedListener {

    /**
     * Receives onAnnotationEdited, onAnnotationSelected and onAnnotationUpdated as selections
     * change; SelectionReadyCallback also reports through it when a selection becomes visible.
     */
    AnnotationHandler annotationStorage;
    /**
     * Candidates for hit testing, checked in list order, so the first match wins where bounds
     * overlap; while the list is empty every hit test returns null.
     */
    public List<Annotation> pageAnnotations;

    private final PSPDFConfiguration configuration;
    /**
     * Starts empty and is filled only by updateEditableTypes; until then isEditable is false for
     * every annotation, so nothing can be selected.
     */
    private EnumSet<AnnotationType> editableTypes;

    /**
     * Used when editing is allowed but the editing configuration names no editable types.
     */
    private static final EnumSet<AnnotationType> defaultEditableTypes = EnumSet.noneOf(AnnotationType.class);

    static {
        defaultEditableTypes.add(AnnotationType.INK);
        defaultEditableTypes.add(AnnotationType.FREETEXT);
        defaultEditableTypes.add(AnnotationType.NOTE);
        defaultEditableTypes.add(AnnotationType.HIGHLIGHT);
        defaultEditableTypes.add(AnnotationType.SQUIGGLY);
        defaultEditableTypes.add(AnnotationType.STRIKEOUT);
        defaultEditableTypes.add(AnnotationType.UNDERLINE);
    }

    /**
     * Only annotations of these types get a selectable view. An editable annotation of another
     * type, such as HIGHLIGHT, is still added to selectedAnnotations but gets no view. Several
     * editable annotations can be selected together only if all of them are of these types.
     */
    private static final EnumSet<AnnotationType> multiSelectableTypes = EnumSet.noneOf(AnnotationType.class);

    static {
        multiSelectableTypes.add(AnnotationType.INK);
        multiSelectableTypes.add(AnnotationType.FREETEXT);
        multiSelectableTypes.add(AnnotationType.NOTE);
    }

    final PageLayout pageLayout;
    final SelectionView selectionView;
    public final GestureHandler gestureHandler;
    /**
     * Set by prepareScroll or onLongPress; onScroll resizes or moves only while it is non-null,
     * and a tap inside the selection clears it.
     */
    private SelectionView.ResizeRequest activeTransform;
    public EventBus eventBus;
    /**
     * Editable annotations of the current selection, with or without a view; emptied at the start
     * of deselectAnnotations and read by SelectionReadyCallback when the selection is shown.
     */
    public List<Annotation> selectedAnnotations = new ArrayList<Annotation>();

    /**
     * Refreshed on every touch down; it maps bounding boxes for hit tests, scales scroll deltas to
     * page units and is shared with free-text editors.
     */
    private final Matrix pageMatrix = new Matrix();
    /**
     * True from a selection that kept at least one editable annotation until the next deselect;
     * deselectAnnotations does nothing and returns false while it is false.
     */
    private boolean selectionActive;
    /**
     * Takes the takePriority value of the last deselect and is reset to false when a selection is
     * shown; isKeyboardRequired returns it.
     */
    boolean selectionCancelled;

    public PageEditor(PageLayout pageLayout, PSPDFConfiguration configuration, AnnotationHandler annotationStorage) {
        this.pageLayout = pageLayout;
        this.pageAnnotations = new ArrayList<Annotation>();
        this.configuration = configuration;
        this.annotationStorage = annotationStorage;
        AnnotationEditingConfiguration annotationEditingConfiguration = CollectionUtils.getAnnotationEditingConfig(pageLayout.getContext(), configuration);
        selectionView = new SelectionView(pageLayout, annotationEditingConfiguration);
        // As an inner class it reads and writes the editor's selectionActive, pageMatrix and
        // activeTransform directly.
        gestureHandler = new SelectionGestureListener();
        this.editableTypes = EnumSet.noneOf(AnnotationType.class);
    }

    public void selectAnnotations(Annotation... annotations) {
        selectAnnotationsWithAnimation(false, annotations);
    }

    /**
     * Replaces any current selection with the editable ones among annotations; non-editable
     * annotations are skipped. Throws IllegalArgumentException when more than one editable
     * annotation is passed and not all of them support multi selection. If none is editable,
     * selectionActive ends false and nothing is added to the layout.
     */
    public void selectAnnotationsWithAnimation(final boolean animate, final Annotation... annotations) {
        // verify that we didn't try to select more than one annotation that doesn't
        // support multi selection.
        if (annotations.length > 1) {
            // Example: editable INK, NOTE and HIGHLIGHT give editableCount 3 and
            // multiSelectableCount 2, so the call throws; INK plus one non-editable annotation
            // gives editableCount 1 and passes.
            int multiSelectableCount = 0;
            int editableCount = 0;
            for (Annotation annotation : annotations) {
                if (isEditable(annotation)) {
                    ++editableCount;
                    if (supportsMultiSelection(annotation)) {
                        ++multiSelectableCount;
                    }
                }
            }
            if (editableCount > 1 && multiSelectableCount != editableCount) {
                throw new IllegalArgumentException("Can't select multiple annotations that does not support multi selection.");
            }
        }
        // dismiss active selection
        if (selectionActive) {
            // takePriority true marks the old selection as cancelled until the new one is shown.
            deselectAnnotations(true, true);
        }

        // Set before the loop and set back to false below if no annotation was editable.
        selectionActive = true;

        // collects the views that are not yet ready for display
        final PendingReadyViews pendingViews = new PendingReadyViews();
        // Only multi-selectable annotations contribute a view, so this list can be shorter than
        // selectedAnnotations.
        final List<SelectableView> views = new ArrayList<SelectableView>(annotations.length);
        boolean needsSave = false;
        for (Annotation annotation : annotations) {
            if (!isEditable(annotation)) {
                continue;
            }
            selectedAnnotations.add(annotation);
            if (supportsMultiSelection(annotation)) {
                SelectableView view = null;
                Context ctx = pageLayout.getContext();
                switch (annotation.getType()) {
                    case NOTE:
                        NoteAnnotation note = (NoteAnnotation) annotation;
                        // reuse the existing note view
                        view = pageLayout.findNoteView(note);
                        if (view == null) {
                            // create a note view if missing
                            view = pageLayout.createNoteView(note);
                            view.getView().setVisibility(View.VISIBLE);
                        }
                        // remove from view hierarchy
                        pageLayout.removeView(view.getView());
                        // The note view is taken off the page layout here because the selection
                        // view holds it while selected; deselectAnnotations adds it back.
                        break;

                    case FREETEXT:
                        // create editor
                        FreeTextEditText editText = new FreeTextEditText(ctx, pageMatrix, this);
                        // The editor reports content, size and bounds changes back to this class
                        // through the FreeTextListener methods below.
                        view = editText;
                        view.setAnnotation(annotation);
                        // set size on child
                        view.getView().setLayoutParams(new PageLayout2.PageLayoutParams(annotation.getBoundingBox(), PageLayout2.PageLayoutParams.LayoutMode.SCREEN));
                        break;
                }
                // create a generic view by default
                if (view == null) {
                    // INK, and any other multi-selectable type without its own case, is shown as
                    // an image view.
                    view = new AnnotationImageView(ctx);
                    view.setAnnotation(annotation);
                    // set size on child
                    view.getView().setLayoutParams(new PageLayout2.PageLayoutParams(annotation.getBoundingBox(), PageLayout2.PageLayoutParams.LayoutMode.SCREEN));
                }
                views.add(view);

                // add a callback once the view is ready
                if (pendingViews.callback != null) {
                    throw new IllegalStateException("Calling add() not allowed after callOnReady().");
                }
                // A view stays in this set until its ready callback removes it; the selection is
                // shown only when the set is empty and a callback is attached.
                pendingViews.pendingViews.add(view);
                view.setOnReadyForDisplayCallback(new SelectableView.OnReadyForDisplayCallback() {
                    @Override
                    public void onReadyForDisplay(final SelectableView v) {
                        // make sure the callback is called only once
                        v.setOnReadyForDisplayCallback(null);
                        // wait for all currently pending views to finish loading
                        pendingViews.pendingViews.remove(v);
                        // While the selection loop is still running, callback is still null, so an
                        // early ready signal only shrinks the set and the empty check after the
                        // loop shows the selection.
                        if (pendingViews.callback != null && pendingViews.pendingViews.isEmpty()) {
                            pendingViews.callback.onReady();
                            // Cleared so that no later ready signal can show the same selection a
                            // second time.
                            pendingViews.callback = null;
                        }
                    }
                });

                // A view that is already editing makes SelectionReadyCallback wait for a page save
                // before showing the selection.
                if (view.isEditing()) {
                    needsSave = true;
                }
            }
        }

        if (selectedAnnotations.isEmpty()) {
            // nothing really selected
            selectionActive = false;
        } else {
            // bring the page layout to the front
            pageLayout.bringToFront();

            // Make selectionView initially invisible.
            selectionView.setVisibility(View.INVISIBLE);
            // Only the created views go into the selection view; editable annotations without a
            // view remain only in selectedAnnotations.
            selectionView.setSelectedViews(views.toArray(new SelectableView[views.size()]));

            // Add to view hierarchy.
            pageLayout.addView(selectionView);

            if (animate) selectionView.finishSelection();

            // wait if needed
            pendingViews.callback = new SelectionReadyCallback(this, needsSave, views, animate);

            // The callback is attached only after every view has been registered. If nothing is
            // pending here, for example because every view is already ready or only
            // non-multi-selectable annotations were selected and no view was created, the
            // selection is shown at once.
            if (pendingViews.pendingViews.isEmpty()) {
                pendingViews.callback.onReady();
                pendingViews.callback = null;
            }
        }
    }

    /**
     * Keeps the current selection only when the reported annotation is on this page and already
     * part of it; any other annotation cancels it. If reading the page state throws
     * IllegalStateException, the selection is dropped without being marked cancelled.
     */
    @Override
    public void onAnnotationSelected(Annotation annotation, boolean annotationCreated) {
        try {
            if (annotation.getPageIndex() != pageLayout.getState().pageIndex ||
                    !Collections.unmodifiableList(selectedAnnotations).contains(annotation)) {
                // disable editing/selection if the annotation is not part of an existing selection
                deselectAnnotations(true, true);
            }
        } catch (IllegalStateException e) {
            // deselect without marking the selection as cancelled
            deselectAnnotations(true, false);
        }
    }

    /**
     * Collects the selection view's SelectableView children in child order; other children are
     * skipped.
     */
    public List<SelectableView> getSelectionViews() {
        List<SelectableView> selectedViews = new ArrayList<SelectableView>(selectionView.getChildCount());
        for (int i = 0; i < selectionView.getChildCount(); ++i) {
            View child = selectionView.getChildAt(i);
            if (child instanceof SelectableView) {
                selectedViews.add((SelectableView) child);
            }
        }
        return selectedViews;
    }

    /**
     * Deselects and reports edits without marking the selection cancelled; returns false when
     * nothing was selected.
     */
    public boolean clearSelection() {
        return deselectAnnotations(true, false);
    }

    /**
     * Returns false and does nothing when no selection is active. Each selected view is notified,
     * added back to the page state and the page layout, and its annotation is prepared for save if
     * attached. With clearSelection, every formerly selected annotation, with or without a view,
     * is passed once to annotationStorage.onAnnotationEdited along with takePriority. takePriority
     * is also stored in selectionCancelled.
     */
    public boolean deselectAnnotations(boolean clearSelection, boolean takePriority) {
        if (!selectionActive) return false;
        selectionActive = false;
        selectionCancelled = takePriority;

        // Copied before clearing so that annotations without a view can still be reported after
        // the view loop.
        final List<Annotation> remainingAnnotations = new ArrayList<Annotation>(selectedAnnotations);
        selectedAnnotations.clear();

        // selection is gone now
        pageLayout.removeView(selectionView);

        boolean needsSave = false;
        // The same array is captured by the page-change listener below, which later removes these
        // views from the layout.
        final SelectableView[] selectedViews = selectionView.takeSelectedViews();
        for (SelectableView view : selectedViews) {
            view.onDeselected();

            try {
                pageLayout.getState().addAnnotation(view.getAnnotation());
            } catch (IllegalStateException e) {
                // page state unavailable; the view is still handed back below
            }

            // hand the view back to the page layout
            pageLayout.addView(view.getView());

            // Annotations already handled through their view are dropped from the copy so they are
            // not reported twice.
            remainingAnnotations.remove(view.getAnnotation());
            // Only attached annotations are prepared for save, and only those can request a save.
            if (view.getAnnotation().isAttached()) {
                view.getAnnotation().prepareForSave();
                if (view.isEditing()) {
                    needsSave = true;
                }
            }
            if (clearSelection) {
                annotationStorage.onAnnotationEdited(view.getAnnotation(), takePriority);
            }
        }
        // A selection holding a single HIGHLIGHT has no view, so its annotation reaches
        // annotationStorage only through this loop.
        if (clearSelection) {
            for (Annotation annotation : remainingAnnotations) {
                annotationStorage.onAnnotationEdited(annotation, takePriority);
            }
        }
        remainingAnnotations.clear();

        // Without a pending edit the completed Completable lets the cleanup listener be registered
        // right away.
        Completable save = needsSave ? getSaveCompletable() : Completable.complete();
        save.subscribe(new ActionSubscriber<Void>() {
            @Override
            public void onCompleted() {
                // once the page state changes, remove the views that were handed back, except note views;
                // only once, as a later selection may hand back the same views
                pageLayout.addPageChangeListener(new PageView.PageChangeListener() {
                    @Override
                    public void onPageStateChanged(PageView view, int what) {
                        view.listeners.remove(this);
                        for (SelectableView view1 : selectedViews) {
                            if (!(view1 instanceof NoteAnnotationView)) {
                                pageLayout.removeView(view1.getView());
                            }
                        }
                    }
                });
            }
        });

        return true;
    }

    /**
     * Saves the annotations of this document page on the computation scheduler; callers choose
     * what runs on completion.
     */
    Completable getSaveCompletable() {
        final Completable awaitSave = AnnotationSaver.getInstance().saveAnnotations(pageLayout.getState().document.getUid(), pageLayout.getState().pageIndex);
        AnnotationSaver.ensureInitialized();
        return awaitSave.subscribeOn(Schedulers.computation());
    }

    /**
     * True after a deselect with takePriority and until the next selection is shown.
     */
    @Override
    public boolean isKeyboardRequired() {
        return selectionCancelled;
    }

    /**
     * Tracks the views of one selection that are not yet ready for display, plus the callback to
     * run once none remain; callback is null until the selection loop ends and again after it has
     * run.
     */
    static final class PendingReadyViews {
        interface ReadyCallback {
            void onReady();
        }

        /**
         * Synchronized because the views remove themselves from it in their own ready callbacks.
         */
        final Set<SelectableView> pendingViews = Collections.synchronizedSet(new HashSet<SelectableView>());
        ReadyCallback callback;
    }

    /**
     * Passes the event on only while a selection is active and the touch lies inside it; returns
     * whether the selection view handled it.
     */
    public boolean dispatchTouchToSelection(MotionEvent event) {
        return selectionActive && selectionView.isTouchInside(event) && selectionView.dispatchTouchEvent(event);
    }

    /**
     * Only growth posts the system-bar command: a change from 120 to 160 posts it, while 160 to
     * 120 or equal heights post nothing.
     */
    @Override
    public void onSelectionChanged2(int oldHeight, int newHeight) {
        if (newHeight - oldHeight > 0) {
            eventBus.post(new Commands.ToggleSystemBars(1));
        }
    }

    /**
     * After each text change, the selected free-text annotations are reported as selected again;
     * other types are ignored.
     */
    @Override
    public void onContentChanged() {
        for (Annotation annotation : Collections.unmodifiableList(selectedAnnotations)) {
            if (annotation instanceof FreeTextAnnotation) {
                annotationStorage.onAnnotationSelected(annotation);
            }
        }
    }

    /**
     * The page index is read when the runnable runs, 8 ms later, not when the bounds change.
     */
    @Override
    public void onBoundsChanged(final RectF rect) {
        // scroll the rect into view shortly after the request
        pageLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageLayout.getParentView().scrollToRect(rect, pageLayout.getState().pageIndex, 200L, false);
            }
        }, 8L);
    }

    /**
     * Touch down runs first for each gesture and stores its hit-test result in hitOnDown, which
     * prepareTap, prepareLongPress and prepareScroll then use to decide whether to claim the
     * gesture.
     */
    final class SelectionGestureListener extends GestureAdapter {
        private boolean hitOnDown;

        @Override
        public void onTouchDown(MotionEvent event) {
            // update the matrix before hit testing
            pageLayout.updateMatrix(pageMatrix);
            // includeNonEditable is true, so any annotation under the finger counts, editable or
            // not.
            hitOnDown = findAnnotationAt(event, true) != null;
        }

        @Override
        public void onShowPress(MotionEvent event) {
            selectionView.guides.reset();
            prepareAnnotationsForSave();
        }

        @Override
        public void onCancel(MotionEvent event) {
            prepareAnnotationsForSave();
        }

        /**
         * Writes each selected view's attached annotation back with prepareForSave, then reports
         * completion for every child, attached or not.
         */
        private void prepareAnnotationsForSave() {
            // Apply coordinate changes.
            SelectionView container = selectionView;
            for (int i = 0, size = container.getChildCount(); i < size; ++i) {
                SelectableView child = (SelectableView) container.getChildAt(i);
                if (child.getAnnotation().isAttached()) {
                    child.getAnnotation().prepareForSave();
                }
            }
            final InternalDocument document = pageLayout.getState().document.getInternal();
            Context ctx = pageLayout.getContext();
            for (int i = 0, size = selectionView.getChildCount(); i < size; ++i) {
                Annotation a = ((SelectableView) selectionView.getChildAt(i)).getAnnotation();
                AnnotationUtils.notifyAnnotationCompleted(document, annotationStorage, a);
            }
        }

        @Override
        public boolean prepareTap(MotionEvent event) {
            // only prepare the tap when there's a selection active or
            // we got the ACTION_DOWN on a selectable annotation
            return selectionActive || hitOnDown;
        }

        /**
         * Inside an active selection, the tap either finishes the selection or, when
         * finishSelection returns false and exactly one view is selected, clicks that view.
         * Outside, it ends any selection, marking it cancelled when an annotation was hit, then
         * selects the hit annotation if it is editable, or opens the editor for a note when the
         * license supports annotation editing. Returns true unless the tap outside selected
         * nothing, in which case it returns the deselect result.
         */
        @Override
        public boolean onSingleTap(MotionEvent event) {
            boolean consumed = true;
            if (selectionActive && selectionView.isTouchInside(event)) {
                // touch is 'inside' an existing selection, allow
                activeTransform = null;
                if (!selectionView.finishSelection()) {
                    // user tapped on the selection, bubble the event
                    SelectionView container = selectionView;
                    if (container.getChildCount() == 1) {
                        // allow the child to handle the click.
                        container.getChildAt(0).performClick();
                    }
                }
            } else {
                // touch is 'outside' of the current selection, or no selection is active.
                Annotation annotation = findAnnotationAt(event, true);
                // takePriority is true only when the tap landed on another annotation.
                consumed = deselectAnnotations(true, annotation != null);
                // start a new selection if appropriate
                if (annotation != null) {
                    if (isEditable(annotation)) {
                        selectAnnotations(annotation);
                        consumed = true;
                    } else if (annotation.getType() == AnnotationType.NOTE && AnnotationSaver.getLicense().isAnnotationEditingSupported()) {
                        eventBus.post(new Commands.ShowAnnotationEditor(annotation, false, true));
                    }
                }
            }
            return consumed;
        }

        /**
         * Double taps are claimed only when exactly one selected view lies under the finger.
         */
        @Override
        public boolean prepareDoubleTap(MotionEvent event) {
            return selectionActive && selectionView.isTouchInside(event) && selectionView.getChildCount() == 1;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            boolean consumed = false;
            // open the editor when a single selected note view is double tapped
            if (selectionActive && selectionView.isTouchInside(event) && selectionView.getChildCount() == 1 &&
                    !selectionView.finishSelection() &&
                    selectionView.getChildAt(0) instanceof NoteAnnotationView) {
                NoteAnnotationView child = (NoteAnnotationView) selectionView.getChildAt(0);
                eventBus.post(new Commands.ShowAnnotationEditor(child.getAnnotation(), false));
                consumed = true;
            }
            return consumed;
        }

        /**
         * A long press is claimed only when touch down hit an annotation.
         */
        @Override
        public boolean prepareLongPress() {
            return hitOnDown;
        }

        /**
         * includeNonEditable is false, so only editable annotations qualify. Unless
         * selectionFinished is set, a hit of a multi-selectable type is selected on its own and a
         * default ResizeRequest starts a move that the following onScroll calls drive.
         */
        @Override
        public boolean onLongPress(MotionEvent event) {
            Annotation annotation = findAnnotationAt(event, false);
            if (annotation != null && !selectionView.selectionFinished && supportsMultiSelection(annotation)) {
                deselectAnnotations(true, true);
                selectAnnotations(annotation);
                // Stops parent views from intercepting the rest of the drag, so onScroll keeps
                // receiving it.
                pageLayout.requestDisallowInterceptTouchEvent(true);
                activeTransform = new SelectionView.ResizeRequest();
            }
            // consume the event if the annotation supports multi selection.
            return annotation != null && supportsMultiSelection(annotation);
        }

        /**
         * Decides at the start of a drag how it acts on the selection. A grabbed handle yields a
         * resize request for that handle, a touch elsewhere inside the selection yields a plain
         * move, and anything else yields no transform. The drag is consumed when a transform
         * starts, or when no selection is active but touch down hit an annotation.
         */
        @Override
        public boolean prepareScroll(MotionEvent event) {
            boolean consumed = false;
            activeTransform = null;
            if (selectionActive) {
                if (!selectionView.selectionFinished) {
                    SelectionView container = selectionView;
                    // find the resize handle under the touch
                    SelectionView.Handle touchedHandle = null;
                    if (!container.selectionFinished && container.resizeEnabled && container.canResize) {
                        // The touch is converted into the selection view's own coordinates, the
                        // space in which handlePoints are compared.
                        float x = event.getX() - container.getLeft();
                        float y = event.getY() - container.getTop();
                        // The first handle in map order whose square reaches handleSize on each
                        // side of its point wins. With handleSize 20 and a handle at (100, 50), x
                        // in [80, 120) and y in [30, 70) hit it.
                        for (Map.Entry<SelectionView.Handle, Point> entry : container.handlePoints.entrySet()) {
                            SelectionView.Handle handle = entry.getKey();
                            // skip handles of disabled resize directions
                            if (!container.showCenterHandlesH && (handle == SelectionView.Handle.TOP_CENTER || handle == SelectionView.Handle.BOTTOM_CENTER) ||
                                    !container.showCenterHandlesV && (handle == SelectionView.Handle.CENTER_LEFT || handle == SelectionView.Handle.CENTER_RIGHT)) {
                                continue;
                            }
                            Point position = entry.getValue();
                            if (x >= position.x - container.handleSize && x < position.x + container.handleSize &&
                                    y >= position.y - container.handleSize && y < position.y + container.handleSize) {
                                touchedHandle = handle;
                                break;
                            }
                        }
                    }
                    if (touchedHandle != null) {
                        switch (touchedHandle) {
                            case TOP_LEFT:
                                activeTransform = new SelectionView.ResizeRequest(touchedHandle, false, true, false, true);
                                break;
                            case TOP_CENTER:
                                activeTransform = new SelectionView.ResizeRequest(touchedHandle, false, true, true, true);
                                break;
                            case TOP_RIGHT:
                                activeTransform = new SelectionView.ResizeRequest(touchedHandle, false, false, true, true);
                                break;
                            case CENTER_LEFT:
                                activeTransform = new SelectionView.ResizeRequest(touchedHandle, true, true, false, true);
                                break;
                            case CENTER_RIGHT:
                                activeTransform = new SelectionView.ResizeRequest(touchedHandle, true, false, true, true);
                                break;
                            case BOTTOM_LEFT:
                                activeTransform = new SelectionView.ResizeRequest(touchedHandle, true, true, false, false);
                                break;
                            case BOTTOM_CENTER:
                                activeTransform = new SelectionView.ResizeRequest(touchedHandle, true, true, true, false);
                                break;
                            case BOTTOM_RIGHT:
                                activeTransform = new SelectionView.ResizeRequest(touchedHandle, true, false, true, false);
                                break;
                            default:
                                activeTransform = new SelectionView.ResizeRequest();
                                break;
                        }
                        // A resize starts from a copy of the selection's current page rect.
                        activeTransform.screenRect = new RectF(container.getLayoutParams().pageRect.getPageRect());
                    } else if (container.isTouchInside(event)) {
                        // touch inside the selection moves it
                        activeTransform = new SelectionView.ResizeRequest();
                    }
                }
                if (activeTransform != null) {
                    // start resizing
                    selectionView.resize(0, 0, activeTransform);
                    // block intercepting by parents
                    pageLayout.requestDisallowInterceptTouchEvent(true);
                    consumed = true;
                }
            }
            // consume the gesture if it started on an annotation while nothing is selected
            consumed |= !selectionActive && hitOnDown;
            return consumed;
        }

        /**
         * Moves or resizes only while prepareScroll or onLongPress has set activeTransform;
         * otherwise the scroll is not consumed.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            boolean consumed = false;
            if (activeTransform != null) {
                consumed = true;
                // Deltas are scaled from screen to page units through pageMatrix, and only the x
                // delta is negated.
                dx = -MatrixUtils.unmapScaleValue(dx, pageMatrix);
                dy = MatrixUtils.unmapScaleValue(dy, pageMatrix);
                // resize the selection
                selectionView.resize(dx, dy, activeTransform);
            }

            return consumed;
        }

        /**
         * Returns the first annotation in pageAnnotations whose screen bounds, grown to at least
         * the minimum touch size, contain the touch; with includeNonEditable false, non-editable
         * annotations are skipped.
         */
        private Annotation findAnnotationAt(MotionEvent event, boolean includeNonEditable) {
            if (pageAnnotations.isEmpty()) return null;

            final RectF tmpRect = new RectF();
            final RectF rectHolder = new RectF();
            Resources resources = pageLayout.getResources();
            final int minAnnotationHitEditSize = resources.getDimensionPixelSize(R.dimen.pspdf__min_editable_annotation_touch_size);

            for (Annotation o : pageAnnotations) {
                if (includeNonEditable || isEditable(o)) {
                    MatrixUtils.mapRectTo(o.getBoundingBox(tmpRect), rectHolder, pageMatrix);

                    // apply additional min touch size setting.
                    final Size minimumSize = new Size(minAnnotationHitEditSize, minAnnotationHitEditSize);

                    // apply additional hit rect width
                    float hitTestSizeDiffX = minimumSize.width - rectHolder.width();
                    // With a 48 px minimum and a box 20 px wide, the difference is 28, so 14 px
                    // are added on each side; a box wider than the minimum keeps its size.
                    if (hitTestSizeDiffX > 0) {
                        rectHolder.left -= hitTestSizeDiffX/2f;
                        rectHolder.right += hitTestSizeDiffX/2f;
                    }
                    // apply additional hit rect height
                    float hitTestSizeDiffY = minimumSize.height - rectHolder.height();
                    if (hitTestSizeDiffY > 0) {
                        rectHolder.top -= hitTestSizeDiffY/2f;
                        rectHolder.bottom += hitTestSizeDiffY/2f;
                    }

                    // check whether the touch hit the enlarged rect, which may be flipped vertically
                    float x = event.getX();
                    float y = event.getY();
                    boolean hit = rectHolder.bottom > rectHolder.top ?
                            x >= rectHolder.left && x < rectHolder.right &&
                            y >= rectHolder.top && y < rectHolder.bottom :
                            x >= rectHolder.left && x < rectHolder.right &&
                            y >= rectHolder.bottom && y < rectHolder.top;
                    if (hit) return o;
                }
            }

            return null;
        }
    }

    /**
     * Acts only when the license enables editing and the document grants ANNOTATIONS_AND_FORMS;
     * otherwise editableTypes is left as it is.
     */
    public void updateEditableTypes(PSPDFDocument document) {
        AnnotationEditingConfiguration config = CollectionUtils.getAnnotationEditingConfig(pageLayout.getContext(), configuration);

        // Means editing is enabled via flag and the document allows annotation modification.
        if (AnnotationSaver.getLicense().isAnnotationEditingEnabled(pageLayout.getContext(), configuration) &&
                        document.hasPermission(DocumentPermission.ANNOTATIONS_AND_FORMS)) {

            // Configured types are added to the current set rather than replacing it, so repeated
            // calls keep the types added before.
            if (config.getEditableAnnotationTypes().size() > 0) {
                for (AnnotationType type : config.getEditableAnnotationTypes()) {
                    editableTypes.add(type);
                }
            } else {
                // With no configured types, the shared default set is used.
                editableTypes = defaultEditableTypes;
            }
        }
    }

    private boolean isEditable(Annotation annotation) {
        return editableTypes.contains(annotation.getType());
    }

    private static boolean supportsMultiSelection(Annotation annotation) {
        return multiSelectableTypes.contains(annotation.getType());
    }
}
