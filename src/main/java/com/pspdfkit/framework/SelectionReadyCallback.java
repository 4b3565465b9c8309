/*
 * Runs once every view of a new selection is ready, and makes the selection visible. Without a
 * pending save it shows the selection at once. Otherwise it waits for the page save, records the
 * object numbers of the annotations whose views are editing in the page state, and shows the
 * selection on the next page-state change.
 */
package com.pspdfkit.framework;

import android.view.View;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.framework.views.page.PageLayout;

import java.util.List;

final class SelectionReadyCallback implements PageEditor.PendingReadyViews.ReadyCallback {
    final PageEditor editor;
    final boolean awaitSave;
    final List views;
    final boolean animated;

    SelectionReadyCallback(PageEditor editor, boolean awaitSave, List views, boolean animate) {
        this.editor = editor;
        this.awaitSave = awaitSave;
        this.views = views;
        this.animated = animate;
    }

    @Override
    public void onReady() {
        // awaitSave is true when at least one selected view was already editing at selection time.
        if (awaitSave) {
            editor.getSaveCompletable().subscribe(new ActionSubscriber<Void>() {
                @Override
                public void onCompleted() {
                    for (Object v : views) {
                        SelectableView view = (SelectableView) v;
                        if (view.isEditing()) {
                            final PageLayout.State state = SelectionReadyCallback.this.editor.pageLayout.getState();
                            final Annotation annotation = view.getAnnotation();
                            // A number is added only if absent, so this path adds no duplicates.
                            if (!state.annotationObjectNumbers.contains(annotation.getObjectNumber())) {
                                state.annotationObjectNumbers.add(annotation.getObjectNumber());
                            }
                        }
                    }
                    // show the selection once the page state changes
                    SelectionReadyCallback.this.editor.pageLayout.addPageChangeListener(new PageView.PageChangeListener() {
                        // The listener is never removed, so this flag turns later page-state
                        // changes into no-ops after the first one shows the selection.
                        private boolean shown;

                        @Override
                        public void onPageStateChanged(PageView view, int what) {
                            if (shown) {
                                return;
                            }
                            shown = true;
                            showSelection();
                        }
                    });
                }
            });
        } else {
            showSelection();
        }
    }

    /**
     * Clears the editor's cancelled flag, makes the selection view visible and reports each
     * selected annotation, including ones without a view, to annotationStorage along with the
     * animation flag.
     */
    void showSelection() {
        SelectionReadyCallback.this.editor.selectionCancelled = false;
        editor.selectionView.setVisibility(View.VISIBLE);
        for (Annotation annotation : editor.selectedAnnotations) {
            editor.annotationStorage.onAnnotationUpdated(annotation, animated);
        }
    }
}
