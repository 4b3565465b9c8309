/*
 * Provides a base dialog fragment for annotation editors. It remembers the edited annotation as a
 * parcelable reference made of an object number and a page index, resolves that reference against
 * an editor state document, and passes the resolved annotation to subclasses through
 * onAnnotationRestored. On recreation, onViewCreated reads the reference from the saved state.
 * Resolution runs only once both the reference and editorState are set, so setEditorState and
 * onViewCreated may come in either order. The dialog's style and size depend on a 600dp
 * screen-size check, the back key dismisses it, and dismissal reports the saved flag to the
 * listener.
 */
package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.utils.Optional;

import rx.functions.Action1;

/**
 * Base class for all annotation editors.
 */
@Instrumented
public abstract class AnnotationEditorFragment extends DialogFragment implements TraceFieldInterface {

    /**
     * Implemented by classes that would like to be notified when the editor is dismissed.
     */
    public interface EditorDismissListener {
        /**
         * Called when the fragment is dismissed.
         * <p/>
         * The save flag tells whether the editor was marked as saved.
         */
        void onEditorFragmentDismissed(AnnotationEditorFragment fragment, boolean save);
    }

    public PSPDFConfiguration configuration;
    public AnnotationPreferencesManager preferencesManager;
    public AnnotationDefaultsManager defaultsManager;
    public EditorDismissListener dismissListener;
    /**
     * Holds the object number and page index of the edited annotation, and is written to the saved
     * state under the "annotation" key.
     */
    public AnnotationReference annotationReference;
    /**
     * Holds the document that annotationReference is resolved against; restoreAnnotation does
     * nothing while it is null.
     */
    public InternalDocument editorState;

    /**
     * Passed to the dismiss listener as the save flag.
     */
    boolean saved = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A non-null state means the fragment was recreated, and resolution is attempted right
        // away; it stays a no-op if editorState has not arrived yet.
        if (savedInstanceState != null) {
            annotationReference = savedInstanceState.getParcelable("annotation");
            restoreAnnotation();
        }
    }

    /**
     * newAnnotation must not be null, since it is dereferenced before any check. Example: with a
     * held reference of object 12 on page 3, a new annotation with object 12 on page 3 returns
     * early without notifying, while object 12 on page 4 replaces the reference and notifies.
     */
    public final void setAnnotation(Annotation newAnnotation) {
        // Check if we already know about this annotation,
        // and if so, don't do anything.
        if (annotationReference != null &&
                newAnnotation.getObjectNumber() == annotationReference.objectNumber &&
                newAnnotation.getPageIndex() == annotationReference.pageIndex) {
            return;
        }

        this.annotationReference = new AnnotationReference(newAnnotation);
        // Subclasses get the given instance directly here, without a lookup through editorState.
        onAnnotationRestored(newAnnotation);
    }

    public final void setEditorState(InternalDocument editorState) {
        this.editorState = editorState;
        // Setting the state resolves any reference that is already held, such as one read from the
        // saved state.
        this.restoreAnnotation();
    }


    /**
     * Subclasses of annotation editor should override this to initialize whatever needs to
     * get initialized based on the current annotation.
     */
    protected void onAnnotationRestored(final Annotation annotation) {}

    private void restoreAnnotation() {
        if (annotationReference != null && editorState != null) {
            // The lookup emits an Optional; an absent annotation is ignored, and an error is
            // logged as a warning and not rethrown.
            annotationReference.getAnnotation(this.editorState)
                    .subscribe(new Action1<Optional<Annotation>>() {
                        @Override
                        public void call(Optional<Annotation> candidate) {
                            if (candidate.isPresent()) {
                                onAnnotationRestored(candidate.get());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            PDFLog.logWarningWithThrowable("AnnotationEditorFragment", throwable, "Could not restore annotation from instance state.");
                        }
                    });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If no annotation was ever set, null is stored, and on recreation restoreAnnotation then
        // skips the lookup.
        outState.putParcelable("annotation", annotationReference);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // set some needed properties
        if (DeviceUtils.isScreenSizeAtLeast(getActivity(), 600 /*dp*/)) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.pspdf__Dialog_Light);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.pspdf__Dialog_Light_Panel);
        }

        // This is to intercept the back button press and make the fragment call dismiss.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every back key event, whether down or up, calls dismiss and is consumed; any
                // other key falls through to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // saved starts as false, so the listener receives false unless other code set it to true
        // before dismissal.
        if (dismissListener != null)
            dismissListener.onEditorFragmentDismissed(this, saved);
    }

    @Override
    public void onStart() {
        // The monitor is notified before super.onStart here, and in onStop after super.onStop,
        // which keeps the two calls in mirrored order.
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and then no window
        // sizing is done.
        if (dialog != null) {
            // This uses the same 600dp check as onCreateDialog. Large screens get fixed dimension
            // resources, and smaller ones fill the window in both directions.
            boolean largeScreen = DeviceUtils.isScreenSizeAtLeast(getActivity(), 600 /*dp*/);
            int width = largeScreen ? getResources().getDimensionPixelSize(R.dimen.pspdf__annotation_editor_width) : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = largeScreen ? getResources().getDimensionPixelSize(R.dimen.pspdf__annotation_editor_height) : ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
