/*
 * Performs one save for the file writer of DocumentSaveListener: it persists pending document
 * changes, creates a temp file with the listener's creator, lets the exporter write the editor's
 * output into it and the copier deliver it to the target URI, then deletes the temp file whether
 * those steps succeeded or failed. All inputs are fixed at construction, and call returns null so
 * it fits Completable.fromCallable.
 */
package com.pspdfkit.framework;

final class SaveCallable implements java.util.concurrent.Callable {
    final com.pspdfkit.framework.DocumentSaveListener saveListener;
    final com.pspdfkit.document.PSPDFDocument document;
    final android.content.Context context;
    final com.pspdfkit.ui.PSPDFDocumentEditor editor;
    final com.pspdfkit.document.DocumentSaveOptions options;
    final java.util.HashSet pages;
    final boolean exporting;
    final android.net.Uri uri;

    SaveCallable(com.pspdfkit.framework.DocumentSaveListener saveListener1, com.pspdfkit.document.PSPDFDocument document1, android.content.Context context1, com.pspdfkit.ui.PSPDFDocumentEditor editor1, com.pspdfkit.document.DocumentSaveOptions options1, java.util.HashSet pages1, boolean exporting1, android.net.Uri uri1) {
        super();
        saveListener = saveListener1;
        document = document1;
        context = context1;
        editor = editor1;
        options = options1;
        pages = pages1;
        exporting = exporting1;
        uri = uri1;
    }

    @Override
    public final java.lang.Object call() throws java.lang.Exception {
        return save();
    }

    @SuppressWarnings("unchecked")
    private java.lang.Void save() throws java.io.IOException {
        String path;
        // These asserts run only when assertions are enabled; otherwise a missing handler shows up
        // as a NullPointerException where it is first used.
        assert saveListener.tempFileCreator != null;
        assert saveListener.exporter != null;
        assert saveListener.copier != null;
        // Persists pending changes to the document before any handler runs.
        document.saveIfModified();
        // Created outside the try block: if creation throws, there is no path to delete.
        path = saveListener.tempFileCreator.createTempFile(context);
        {
            try {
                saveListener.exporter.exportDocument(editor, document, options, path, pages, exporting);
                saveListener.copier.copyDocument(context, path, uri);
            } finally {
                // Runs after success or failure; delete's result is ignored, so a file already
                // moved away by the copier, or one that cannot be removed, raises no error.
                new java.io.File(path).delete();
            }

            return null;
        }
    }
}
