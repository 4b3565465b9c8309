package com.pspdfkit.listeners;

import android.content.Context;
import android.net.Uri;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.ui.PSPDFDocumentEditor;

import java.util.HashSet;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class PSPDFDefaultDocumentEditorListener {
    private PSPDFDefaultDocumentEditorListener() {
    }

    public interface DocumentSaveOptionsBuilder {
        DocumentSaveOptions getDocumentSaveOptions(PSPDFDocument document);
    }

    public interface UriValidatorCallback {
        void onUriValid();

        void onUriInvalid();

        void onCancel();
    }

    public interface UriValidator {
        void validateUri(Context context, Uri uri, UriValidatorCallback callback);
    }

    public interface DocumentFileWriterCallback {
        void onDocumentFileWriteSuccess();

        void onDocumentFileWriteError();
    }

    public interface DocumentFileWriter {
        void writeFile(Context context, PSPDFDocumentEditor documentEditor, DocumentSaveOptions saveOptions,
                HashSet<Integer> pages, Uri uri, boolean exporting, DocumentFileWriterCallback callback);
    }

    public interface ProgressFeedback {
        void showIndeterminateProgressDialog(Context context, int progressTextRes);

        void showErrorDialog(Context context, int messageRes);

        void dismiss();
    }
}
