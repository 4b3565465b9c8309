/*
 * Tracks a fragment's current view state and runs actions against its views once they exist. The
 * state is null until views are set, and the getters then fall back to -1 or null. runWhenReady
 * runs an action at once when state is present. Otherwise it waits for the first value in
 * pageSubject and runs the action on the main thread against the state present then.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.PSPDFPasswordView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public final class PSPDFFragmentViewCoordinator {

    /**
     * Assigned from outside; every method reads it afresh, so it may change between scheduling and
     * running an action.
     */
    public PSPDFFragmentViewCoordinator.ViewState state;
    public final PSPDFFragment fragment;

    public ReplaySubject<Integer> pageSubject;

    public PSPDFFragmentViewCoordinator(PSPDFFragment fragment) {
        this.fragment = fragment;
        // In RxJava 1 the argument is only a capacity hint, so every value is replayed and a late
        // subscriber still gets the first one at once.
        this.pageSubject = ReplaySubject.create(1);
    }

    public final int getPage() {
        // -1 stands for no page while state is null.
        return this.state == null ? -1 : state.documentView.getPage();
    }

    public final AnnotationStyle getAnnotationPreferences() {
        return this.state == null ? null : state.documentView.getAnnotationPreferences();
    }

    public final void runWhenReady(final PSPDFFragmentViewCoordinator.ViewStateAction action, boolean forceWait) {
        // forceWait routes the action through the subject even when state exists, so it runs later
        // on the main thread instead of inline.
        if (this.state != null && !forceWait) {
            action.run(this.state.container, this.state.passwordView, this.state.errorView, this.state.documentView);
        } else {
            Observable<Integer> source = this.pageSubject.first();
            AnnotationSaver.ensureInitialized();
            source.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    // State is checked again on delivery; if it was cleared meanwhile, the action
                    // is dropped silently.
                    if (PSPDFFragmentViewCoordinator.this.state != null) {
                        action.run(
                                PSPDFFragmentViewCoordinator.this.state.container, PSPDFFragmentViewCoordinator.this.state.passwordView,
                                PSPDFFragmentViewCoordinator.this.state.errorView, PSPDFFragmentViewCoordinator.this.state.documentView);
                    }
                }
            }, new Action1() {
                @Override
                public void call(Object o) {
                    Throwable throwable = (Throwable) o;
                    // Errors are only logged, and the action does not run.
                    PDFLog.logErrorWithThrowable(1, "PSPDFKit.PSPDFFragmentViewCoordinator", throwable, throwable.getMessage(), new Object[0]);
                }
            });
        }
    }

    /**
     * Does not force a wait, so it applies at once when the views exist.
     */
    public final void setErrorVisibility(final int visibility) {
        this.runWhenReady(new PSPDFFragmentViewCoordinator.ViewStateAction() {
            @Override
            public void run(FrameLayout container, PSPDFPasswordView passwordView, View errorView, DocumentView documentView) {
                // Both state and its error view may be null by the time this runs.
                if (PSPDFFragmentViewCoordinator.this.state != null && PSPDFFragmentViewCoordinator.this.state.errorView != null) {
                    PSPDFFragmentViewCoordinator.this.state.errorView.setVisibility(visibility);
                }
            }
        }, false);
    }

    public final EventBus getEventBus() {
        return this.state == null ? null : state.documentView.getEventBus();
    }

    public final PageEditor getPageEditor(int page) {
        // Null for a negative page, missing state or document, or a page with no layout.
        if (page >= 0 && this.state != null && this.state.documentView.getDocument() != null) {
            PageLayout pageLayout = this.state.documentView.getPageLayout(page);
            return pageLayout != null ? pageLayout.getPageEditor() : null;
        } else {
            return null;
        }
    }

    public interface ViewStateAction {
        void run(FrameLayout container, PSPDFPasswordView passwordView, View errorView, DocumentView documentView);
    }

    public static final class ViewState {

        public final FrameLayout container;
        public final PSPDFPasswordView passwordView;
        public final DocumentView documentView;
        final View errorView;
        public final ProgressBar progressBar;

        /**
         * The argument order differs from ViewStateAction.run: here the document view is second
         * and the password view fourth.
         */
        public ViewState(FrameLayout container, DocumentView documentView, View errorView, PSPDFPasswordView passwordView,
                ProgressBar progressBar) {
            this.documentView = documentView;
            this.errorView = errorView;
            this.passwordView = passwordView;
            this.progressBar = progressBar;
            this.container = container;
        }

    }
}
