/*
 * Serves a document to the Android print framework. onLayout stores the requested attributes and
 * media size in a PrintSession. On the first layout only, it may run a processor task in the
 * background that writes a copy into the cache directory, reopens it as the session's document and
 * saves its annotations before the page count is reported. onWrite renders pages from whatever
 * document the session holds at that point, and it fails if no layout has stored attributes yet.
 * Layout outcomes pass through LayoutCallbackAdapter into the platform callback.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.NewPage;
import com.pspdfkit.document.processor.PSPDFProcessor;
import com.pspdfkit.document.processor.PSPDFProcessorTask;
import com.pspdfkit.utils.Size;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * A {@link android.print.PrintDocumentAdapter} implementation serving a PDF document to be printed by the Android print subsystem.
 *
 * The actual document writing is delegated to a {@link com.pspdfkit.framework.PrintPageWriter}.
 */
@TargetApi(19)
public final class PdfPrintAdapter extends PrintDocumentAdapter {

    private final Context context;
    /**
     * Mutable state shared by onLayout, the background processing callbacks and onWrite.
     */
    private final PrintSession session;
    private final PrintFinishListener listener;

    public PdfPrintAdapter(final Context context, final PSPDFDocument document, final PrintOptions options, final PSPDFProcessorTask task, final PrintFinishListener listener) {
        this.context = context;
        this.listener = listener;
        this.session = new PrintSession(context, document, options, task);
    }

    @Override
    public final void onLayout(final PrintAttributes oldAttributes, final PrintAttributes newAttributes, final CancellationSignal cancellationSignal, final LayoutResultCallback rawCallback, final Bundle metadata) {
        final PrintSession session = this.session;
        final LayoutCallbackAdapter callbackAdapter = new LayoutCallbackAdapter(rawCallback);
        // A request that is already cancelled is answered at once, before any session state
        // changes.
        if (cancellationSignal.isCanceled()) {
            callbackAdapter.onLayoutCancelled();
            return;
        }
        final boolean preview = metadata.getBoolean("EXTRA_PRINT_PREVIEW", false);
        // Counts as changed on the first layout (no old attributes), when the attributes differ,
        // or when preview mode flips, for example from a preview to a real print.
        final boolean changed = (oldAttributes == null || !oldAttributes.equals(newAttributes)) || preview != session.previewMode;
        // store initial attributes request and flags
        session.previewMode = preview;
        session.attributes = newAttributes;

        // Sizes arrive in mils and are converted with milsToPoints, so a width of 8500 mils
        // becomes 612 points; with no media size, the A4 page size is used.
        if (session.attributes.getMediaSize() != null) {
            int width = PrintSession.milsToPoints(session.attributes.getMediaSize().getWidthMils());
            int height = PrintSession.milsToPoints(session.attributes.getMediaSize().getHeightMils());

            session.mediaSize = new Size(width, height);
        } else {
            session.mediaSize = NewPage.PAGE_SIZE_A4;
        }

        PSPDFProcessorTask task = null;
        // Processing is tried only while no layout has completed; afterwards layouts report
        // straight from the session document.
        if (!session.layoutStarted) {
            // An explicit task wins over one built from the print options; with neither, no
            // processing runs.
            if (session.task != null) {
                task = session.task;
            } else if (session.options != null) {
                task = session.options.getProcessorTask(session.document);
            }
        }
        if (task != null) {
            final PSPDFProcessorTask finalTask = task;
            final boolean reportChanged = changed;
            final String outputName = session.getFileName();
            final File cacheDir = new File(session.context.getCacheDir(), "print");
            cacheDir.mkdirs();
            // The name is sanitized before use as a file name, and any file left from an earlier
            // run is deleted so processing starts from an empty target.
            final File target = new File(cacheDir, FileNameSanitizer.sanitize(outputName));
            target.delete();
            // Progress events the subscriber cannot keep up with are dropped; only completion and
            // errors are acted on here.
            final Observable<PSPDFProcessor.ProcessorProgress> observable = PSPDFProcessor.processDocumentAsync(finalTask, target).onBackpressureDrop();
            // Called before the completion handler below uses AnnotationSaver.getInstance.
            AnnotationSaver.ensureInitialized();
            final Subscription subscription = observable.subscribeOn(Schedulers.io()).subscribe(new ActionSubscriber<PSPDFProcessor.ProcessorProgress>() {
                @Override
                public final void onCompleted() {
                    // Once cancellation has unsubscribed, late results are ignored instead of
                    // being reported after the cancel.
                    if (isUnsubscribed()) {
                        return;
                    }
                    try {
                        // The processed copy is opened with the original document's password and
                        // replaces the session document used by later layouts and onWrite.
                        final PSPDFDocument processedDocument = PSPDFKit.openDocument(session.context, Uri.fromFile(target), session.document.getInternal().getPassword());
                        session.document = processedDocument;
                    } catch (IOException e) {
                        callbackAdapter.onLayoutFailed();
                        return;
                    }
                    // Set only after the copy opened, so a failed open leaves the next layout free
                    // to process again.
                    session.layoutStarted = true;
                    // The new document's annotations are saved for all its pages before the layout
                    // is reported; a cancellation during this save suppresses the report.
                    AnnotationSaver.getInstance().save(session.document.getUid(), session.document.getPageCount()).subscribe(new ActionSubscriber<Object>() {
                        @Override
                        public final void onCompleted() {
                            if (cancellationSignal.isCanceled()) {
                                return;
                            }
                            session.reportLayout(callbackAdapter, reportChanged);
                        }
                    });
                }

                @Override
                public final void onError(final Throwable throwable) {
                    if (isUnsubscribed()) {
                        return;
                    }
                    callbackAdapter.onLayoutFailed();
                }
            });
            // Cancelling stops the processing subscription and reports the layout as cancelled.
            cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
                @Override
                public final void onCancel() {
                    subscription.unsubscribe();
                    callbackAdapter.onLayoutCancelled();
                }
            });
        } else {
            // With no task, the layout is reported immediately from the current document.
            session.layoutStarted = true;
            session.reportLayout(callbackAdapter, changed);
        }
    }

    @Override
    public final void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal, final WriteResultCallback callback) {
        final PrintSession session = this.session;
        // Attributes are set only by onLayout, so a write before any layout fails.
        if (session.attributes == null) {
            callback.onWriteFailed(null);
            return;
        }

        // A new writer is built for each call from the session's current document, media size,
        // attributes and preview flag.
        new PrintPageWriter(session.document, session.mediaSize, session.attributes, session.previewMode).write(pageRanges, destination, cancellationSignal, callback);
    }

    @Override
    public final void onFinish() {
        super.onFinish();
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * A layout callback adapter that redirects {@link com.pspdfkit.framework.PrintSession.LayoutCallback}
     * callback methods to a print subsystem provided callback.
     */
    static final class LayoutCallbackAdapter implements PrintSession.LayoutCallback {

        private final LayoutResultCallback callback;

        /**
         * @param callback a platform provided layout callback
         */
        public LayoutCallbackAdapter(final LayoutResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onLayoutSucceeded(final String name, final int pageCount, boolean changed) {
            // The name becomes the document name shown by the print framework, and the content
            // type marks the output as a document rather than a photo.
            final PrintDocumentInfo info = new PrintDocumentInfo.Builder(name)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount)
                    .build();
            callback.onLayoutFinished(info, changed);
        }

        @Override
        public final void onLayoutFailed() {
            // The failure is passed on without an error message.
            callback.onLayoutFailed(null);
        }

        @Override
        public final void onLayoutCancelled() {
            callback.onLayoutCancelled();
        }
    }

    public interface PrintFinishListener {

        /**
         * Called when the print adapter has finished.
         */
        void onFinish();
    }
}
