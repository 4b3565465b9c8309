/*
 * Opens the document named by its URI argument on an I/O thread, then shows it in a DocumentView
 * and passes load results, page changes and taps to the registered DocumentListeners. In this
 * stub, the two annotation-mode methods do no editing.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.ActionResolver;
import com.pspdfkit.framework.AnnotationEventDispatcher;
import com.pspdfkit.framework.AnnotationModeController;
import com.pspdfkit.framework.AnnotationSaver;
import com.pspdfkit.framework.AnnotationStyle;
import com.pspdfkit.framework.CollectionUtils;
import com.pspdfkit.framework.DefaultAnnotationDefaultsManager;
import com.pspdfkit.framework.DocumentView;
import com.pspdfkit.framework.LoadingView;
import com.pspdfkit.framework.PSPDFFragmentViewCoordinator;
import com.pspdfkit.framework.PageView;
import com.pspdfkit.listeners.DocumentListener;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class PSPDFFragment extends Fragment implements AnnotationModeController {
    private static final String ARG_URI = "PSPDFFragment.DocumentUri";
    private static final String ARG_CONTINUOUS = "PSPDFFragment.Continuous";
    /** The colour around the pages. */
    static final int PAGE_CONTAINER_COLOR = 0xFFE0E0E0;

    private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
    private final PSPDFFragmentViewCoordinator coordinator = new PSPDFFragmentViewCoordinator(this);
    private final EventBus eventBus = new EventBus();
    private final AnnotationEventDispatcher annotationDispatcher = new AnnotationEventDispatcher();
    private PSPDFConfiguration configuration;
    private AnnotationStyle annotationStyle;
    private AnnotationDefaultsManager annotationDefaults;
    private PSPDFDocument document;
    private Subscription loading;
    private ViewerMenu menu;

    /** A fragment showing the local PDF file at the URI. */
    public static PSPDFFragment newInstance(Uri documentUri, boolean continuousScrolling) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, documentUri);
        args.putBoolean(ARG_CONTINUOUS, continuousScrolling);
        PSPDFFragment fragment = new PSPDFFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = new PSPDFConfiguration.Builder().continuousScrolling(getArguments().getBoolean(ARG_CONTINUOUS)).build();
        annotationStyle = new AnnotationStyle(getContext(), CollectionUtils.getAnnotationEditingConfig(getContext(), configuration));
        annotationDefaults = new DefaultAnnotationDefaultsManager(getContext());
        menu = new ViewerMenu(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu optionsMenu, MenuInflater inflater) {
        inflater.inflate(R.menu.pspdf__menu_viewer, optionsMenu);
        menu.prepare(optionsMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menu.onItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        final FrameLayout container = new FrameLayout(getContext());
        container.setBackgroundColor(PAGE_CONTAINER_COLOR);
        final LoadingView loadingView = new LoadingView(getContext(), PSPDFConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE,
                configuration.getBackgroundColor(), configuration.isInvertColors(), configuration.isToGrayscale());
        container.addView(loadingView);
        final Uri uri = getArguments().getParcelable(ARG_URI);
        final Context context = getContext().getApplicationContext();
        loading = Observable.fromCallable(new Callable<PSPDFDocument>() {
            @Override
            public PSPDFDocument call() throws Exception {
                return PSPDFKit.openDocument(context, uri, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PSPDFDocument>() {
            @Override
            public void call(PSPDFDocument loaded) {
                showDocument(container, loadingView, loaded);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                TextView errorView = new TextView(container.getContext());
                errorView.setText(throwable.getMessage());
                container.addView(errorView);
                for (DocumentListener listener : documentListeners) listener.onDocumentLoadFailed(throwable);
            }
        });
        return container;
    }

    private void showDocument(FrameLayout container, LoadingView loadingView, PSPDFDocument loaded) {
        document = loaded;
        DocumentView documentView = new DocumentView(getContext(), document, configuration, eventBus, annotationDispatcher,
                annotationStyle, new PageTouchListener(), new DocumentView.PageChangeListener() {
                    @Override
                    public void onPageChanged(int pageIndex) {
                        coordinator.pageSubject.onNext(pageIndex);
                        for (DocumentListener listener : documentListeners) listener.onPageChanged(document, pageIndex);
                    }
                });
        new ActionResolver(this, documentView);
        container.addView(documentView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView.setVisibility(View.GONE);
        coordinator.state = new PSPDFFragmentViewCoordinator.ViewState(container, documentView, null, null,
                (ProgressBar) loadingView.findViewById(R.id.pspdf__loading_progress_bar));
        for (DocumentListener listener : documentListeners) listener.onDocumentLoaded(document);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loading != null) loading.unsubscribe();
        coordinator.state = null;
    }

    public PSPDFDocument getDocument() {
        return document;
    }

    public PSPDFConfiguration getConfiguration() {
        return configuration;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /** The page shown, or -1 while no document is shown. */
    public int getPage() {
        return coordinator.getPage();
    }

    public void setPage(int pageIndex, boolean animated) {
        if (coordinator.state != null) coordinator.state.documentView.setPage(pageIndex, animated);
    }

    public AnnotationPreferencesManager getAnnotationPreferences() {
        return annotationStyle;
    }

    public AnnotationDefaultsManager getAnnotationDefaults() {
        return annotationDefaults;
    }

    public void registerDocumentListener(DocumentListener listener) {
        documentListeners.add(listener);
    }

    public void unregisterDocumentListener(DocumentListener listener) {
        documentListeners.remove(listener);
    }

    /** Creating annotations needs the annotation editing feature of the licence. */
    @Override
    public void enterAnnotationCreationMode(AnnotationType annotationType) {
        // In this stub, the method only checks the licence and then returns without entering any
        // mode. The library's fragment, by contrast, switches the pages into creating annotations
        // of the given type.
        if (!AnnotationSaver.getLicense().isAnnotationEditingSupported()) {
            throw new PSPDFInvalidLicenseException("Your license does not allow annotation editing.");
        }
    }

    /**
     * The body is empty in this stub. The library's fragment leaves the active annotation mode
     * here.
     */
    @Override
    public void exitCurrentlyActiveMode() {
    }

    final class PageTouchListener implements PageView.TouchListener {
        @Override
        public boolean onPageTouch(MotionEvent event, PointF pagePoint, Annotation annotation) {
            for (DocumentListener listener : documentListeners) {
                if (listener.onPageClick(document, getPage(), event, pagePoint, annotation)) return true;
            }
            if (annotation != null) return false;
            for (DocumentListener listener : documentListeners) {
                if (listener.onDocumentClick()) return true;
            }
            return false;
        }

        @Override
        public void onPageStateChanged(PageView pageView, int newState) {
        }
    }
}
