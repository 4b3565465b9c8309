/*
 * Supplies the document editor's save pipeline: save options, a URI validator, a file writer and
 * progress dialogs, each returned as one shared instance. The file writer wraps the work in a
 * SaveCallable, which on a background scheduler exports the edited document to a temp file through
 * the exporter and then moves or copies it to the target URI through the copier. When the whole
 * document is saved rather than pages exported, pending annotations are saved first. The three
 * handler fields start null with either constructor and must be set through the static setters
 * before a write runs. Success or failure reaches the writer callback on the main thread.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener.DocumentFileWriter;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener.DocumentFileWriterCallback;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener.ProgressFeedback;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListener.UriValidator;
import com.pspdfkit.listeners.PSPDFDefaultDocumentEditorListenerInternal;
import com.pspdfkit.ui.PSPDFDocumentEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.concurrent.Callable;

import rx.Completable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class DocumentSaveListener implements PSPDFDefaultDocumentEditorListenerInternal {

    /** Interface to create temporary files during the two-step save process. */
    public interface TempFileCreator {
        /**
         * Returns the path of a newly created temporary file, or throws so the save stops before
         * anything is exported.
         */
        String createTempFile(@NonNull Context context1) throws IOException;
    }

    /** Interface to execute the low-level document exporting. */
    public interface DocumentExporter {
        /**
         * With exporting true only the given pages are written to path, otherwise the whole edited
         * document; path is the temp file from the TempFileCreator.
         */
        void exportDocument(@NonNull PSPDFDocumentEditor documentEditor, @NonNull PSPDFDocument document,
                            @NonNull DocumentSaveOptions saveOptions, @NonNull String path,
                            @Nullable HashSet<Integer> pages, boolean exporting) throws IOException;
    }

    /** Interface to execute the final copy process to the destination URI. */
    public interface DocumentCopier {
        /**
         * Path is the temp file the exporter wrote; uri is the final destination chosen by the
         * user of the editor.
         */
        void copyDocument(@NonNull Context context, @NonNull String path, @NonNull Uri uri) throws IOException;
    }

    public static final TempFileCreator
            defaultTempFileCreator = new TempFileCreator() {
        @Override
        public String createTempFile(@NonNull Context context) throws IOException {
            // A null path from the sanitizer is turned into an IOException, so SaveCallable never
            // runs the exporter without a file.
            String tempPath = FileNameSanitizer.createTempFile(context, "pdf");
            if (tempPath != null) {
                return tempPath;
            }
            throw new IOException("Failed to create temporary file.");
        }
    };

    public static final DocumentExporter defaultExporter = new DocumentExporter() {
        @Override
        public void exportDocument(@NonNull PSPDFDocumentEditor documentEditor,
                                   @NonNull PSPDFDocument document,
                                   @NonNull DocumentSaveOptions saveOptions,
                                   @NonNull String path,
                                   @Nullable HashSet<Integer> pages,
                                   boolean exporting) throws IOException {
            // Exporting with a null or empty page set fails up front instead of asking the editor
            // to export nothing.
            if (exporting && (pages == null || pages.isEmpty())) {
                throw new IOException("Failed to export file. Invalid selected pages state.");
            }
            if (exporting) {
                // Both editor calls report failure by returning false; throwing makes the
                // Completable fail, so the writer callback gets onDocumentFileWriteError.
                if (!documentEditor.exportPagesToFilePath(pages, path,
                        document.getInternal().convertSaveOptions(saveOptions))) {
                    throw new IOException("Failed to export file to new destination.");
                }
            } else {
                if (!documentEditor.writeToFilePath(path, document.getInternal().convertSaveOptions(saveOptions))) {
                    throw new IOException("Failed to save file to new destination.");
                }
            }
        }
    };

    public static final DocumentCopier defaultCopier = new DocumentCopier() {
        @Override
        public void copyDocument(@NonNull Context context, @NonNull String path, @NonNull Uri uri)
                throws IOException {
            boolean movedFile = false;
            // For file URIs a rename is tried first to avoid copying bytes; when renameTo returns
            // false the stream copy below runs instead. After a successful rename the temp path no
            // longer exists, so SaveCallable's later delete finds nothing.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                final File target = new File(uri.getPath());
                final File source = new File(path);
                movedFile = source.renameTo(target);
                new StringBuilder()
                        .append("Source document is a file, move ")
                        .append(source)
                        .append(" -> ")
                        .append(target)
                        .append(" [")
                        .append(movedFile)
                        .append("]");
            }

            if (!movedFile) {
                ContentResolver contentResolver = context.getContentResolver();
                FileInputStream fileInputStream = new FileInputStream(path);
                try {
                    // The "w" mode opens the destination for writing; a null stream from the
                    // resolver becomes an IOException rather than a NullPointerException in the
                    // copy.
                    OutputStream outputStream = contentResolver.openOutputStream(uri, "w");
                    if (outputStream == null) {
                        throw new IOException("Couldn't open output stream!");
                    }
                    // The nested finally blocks close the output stream and then the input stream
                    // even when the copy throws.
                    try {
                        FileNameSanitizer.copy(fileInputStream, outputStream);
                    } finally {
                        outputStream.close();
                    }
                } finally {
                    fileInputStream.close();
                }
                new StringBuilder()
                        .append("Source document is am URI, copy ")
                        .append(path)
                        .append(" -> ")
                        .append(uri);
            }
        }
    };

    private final DocumentSaveOptionsBuilder saveOptionsBuilder = new DocumentSaveOptionsBuilder() {
        @NonNull
        @Override
        public DocumentSaveOptions getDocumentSaveOptions(@NonNull PSPDFDocument document) {
            // Starts from the document's default options and turns incremental saving off, so
            // every save or export produced here uses non-incremental options.
            DocumentSaveOptions result = document.getDefaultDocumentSaveOptions();
            result.setIncremental(false);
            return result;
        }
    };

    /**
     * Built with a reference back to this listener.
     */
    private final UriValidator uriValidator = new DocumentUriValidator(this);

    private final DocumentFileWriter fileWriter = new DocumentFileWriter() {
        @Override
        public void writeFile(@NonNull final Context context,
                              @NonNull final PSPDFDocumentEditor documentEditor,
                              @NonNull final DocumentSaveOptions saveOptions,
                              @Nullable final HashSet<Integer> pages, @NonNull final Uri uri,
                              final boolean exporting,
                              @NonNull final DocumentFileWriterCallback callback) {
            final PSPDFDocument document = documentEditor.getDocument();

            // Captures everything the save needs, including this listener, whose handler fields
            // the callable reads when it runs on the background thread.
            final Callable<Void> saveCallable = new SaveCallable(DocumentSaveListener.this,
                    document, context, documentEditor, saveOptions, pages, exporting, uri);

            final Completable annotationsCompletable = AnnotationSaver.getInstance()
                    .save(document.getUid(), document.getPageCount());
            final Completable saveCompletable = Completable.fromCallable(saveCallable);
            final Completable completable;
            // Saving the whole document persists pending annotations first; concat starts the file
            // write only after that completes and skips it if it fails. Exporting pages skips the
            // annotation step.
            if (!exporting) {
                completable = Completable.concat(annotationsCompletable, saveCompletable);
            } else {
                completable = saveCompletable;
            }

            // The work runs on a scheduler taken from the document's internals, and observeOn
            // moves the callback calls to the main thread so they may touch UI.
            completable
                    .subscribeOn(document.getInternal().getScheduler(3))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.CompletableSubscriber() {
                        @Override
                        public void onCompleted() {
                            callback.onDocumentFileWriteSuccess();
                        }

                        @Override
                        public void onError(final Throwable exception) {
                            // Every failure, including an IOException from any handler, is
                            // reported the same way; the throwable itself is not passed on.
                            callback.onDocumentFileWriteError();
                        }

                        @Override
                        public void onSubscribe(final Subscription subscription) {
                            // Ignore.
                        }
                    });
        }
    };

    private final ProgressFeedback progressFeedback = new ProgressFeedback() {
        // One dialog reference is shared by all three methods, so each new dialog replaces the one
        // shown before.
        private AlertDialog dialog;

        @Override
        public void showIndeterminateProgressDialog(@NonNull final Context context,
                                                    @StringRes final int progressTextRes) {
            // Closing any current dialog first keeps at most one dialog from this object on
            // screen.
            dismiss();

            // A throwaway LinearLayout serves only as the parent for layout parameters;
            // attachToRoot is false, so the view is not added to it.
            @SuppressLint("InflateParams") ViewGroup dialogView =
                    (ViewGroup) LayoutInflater.from(context)
                            .inflate(R.layout.pspdf__document_editor_alert_dialog,
                                    new LinearLayout(context), false);

            ImageView loaderSpinner =
                    (ImageView) dialogView.findViewById(R.id.pspdf__alert_dialog_img);
            TextView textView =
                    (TextView) dialogView.findViewById(R.id.pspdf__alert_dialog_label);

            textView.setText(progressTextRes);

            SpinnerDrawable progressDrawable =
                    new SpinnerDrawable(context, loaderSpinner);
            progressDrawable.state.backgroundColor = -1;
            progressDrawable.setAlpha(255);

            // Resolves the theme's colorPrimary with reference resolution on and uses the
            // resulting value as the spinner's single color, index 0 selecting it.
            int color = R.attr.colorPrimary;
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(color, typedValue, true);
            color = typedValue.data;
            progressDrawable.state.setColors(new int[]{color});
            progressDrawable.state.colorIndex = 0;
            loaderSpinner.setImageDrawable(progressDrawable);

            progressDrawable.start();

            // Not cancelable, so back presses and outside taps leave it open; it closes only
            // through dismiss() or when another dialog replaces it.
            dialog = new AlertDialog.Builder(context, R.style.pspdf__Dialog_Light)
                    .setView(dialogView)
                    .setCancelable(false)
                    .show();
        }

        @Override
        public void showErrorDialog(@NonNull final Context context,
                                    @StringRes final int messageRes) {
            dismiss();

            // Unlike the progress dialog, the error dialog can be cancelled, and its OK button
            // closes it.
            dialog =
                    new AlertDialog.Builder(context, R.style.pspdf__Dialog_Light).setMessage(
                            messageRes)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .show();
        }

        @Override
        public void dismiss() {
            // The null check covers calls before any dialog was shown; isShowing skips dialogs the
            // user already closed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    /** Two-step overridable handlers. */
    public static final class SaveHandlers {
        /**
         * Each field starts at the matching default handler declared above.
         */
        public DocumentSaveListener.TempFileCreator tempFileCreator = DocumentSaveListener.defaultTempFileCreator;
        public DocumentSaveListener.DocumentExporter exporter = DocumentSaveListener.defaultExporter;
        public DocumentSaveListener.DocumentCopier copier = DocumentSaveListener.defaultCopier;
    }

    /**
     * Read directly by SaveCallable on the background thread; they stay null until the static
     * setters below assign them.
     */
    DocumentSaveListener.TempFileCreator tempFileCreator;
    DocumentSaveListener.DocumentExporter exporter;
    DocumentSaveListener.DocumentCopier copier;

    /** Creates a listener without handlers; the argument is not used. */
    public DocumentSaveListener(byte ignored) {
        // Delegates to the private constructor, so the handlers still have to be set afterwards.
        this();
    }

    /**
     * Each setter returns the listener it changed, so calls can be nested, e.g.
     * setCopier(setExporter(setTempFileCreator(l, t), e), c) sets all three handlers on l.
     */
    @NonNull
    public static DocumentSaveListener setTempFileCreator(@NonNull final DocumentSaveListener listener,
            @NonNull final DocumentSaveListener.TempFileCreator creator) {
        listener.tempFileCreator = creator;
        return listener;
    }

    @NonNull
    public static DocumentSaveListener setExporter(@NonNull final DocumentSaveListener listener,
            @NonNull final DocumentSaveListener.DocumentExporter documentExporter) {
        listener.exporter = documentExporter;
        return listener;
    }

    @NonNull
    public static DocumentSaveListener setCopier(@NonNull final DocumentSaveListener listener,
            @NonNull final DocumentSaveListener.DocumentCopier copier) {
        listener.copier = copier;
        return listener;
    }

    /**
     * Returns the same builder on every call; options are made fresh per document.
     */
    @NonNull
    @Override
    public DocumentSaveOptionsBuilder getDocumentSaveOptionsBuilder() {
        return saveOptionsBuilder;
    }

    @NonNull
    @Override
    public UriValidator getUriValidator() {
        return uriValidator;
    }

    @NonNull
    @Override
    public DocumentFileWriter getDocumentFileWriter() {
        return fileWriter;
    }

    /**
     * Returns the same instance on every call, so progress and error dialogs share the one dialog
     * field.
     */
    @NonNull
    @Override
    public ProgressFeedback getProgressFeedback() {
        return progressFeedback;
    }

    private DocumentSaveListener() {

    }
}
