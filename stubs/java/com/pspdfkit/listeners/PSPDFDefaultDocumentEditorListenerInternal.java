package com.pspdfkit.listeners;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface PSPDFDefaultDocumentEditorListenerInternal {
    PSPDFDefaultDocumentEditorListener.DocumentSaveOptionsBuilder getDocumentSaveOptionsBuilder();

    PSPDFDefaultDocumentEditorListener.UriValidator getUriValidator();

    PSPDFDefaultDocumentEditorListener.DocumentFileWriter getDocumentFileWriter();

    PSPDFDefaultDocumentEditorListener.ProgressFeedback getProgressFeedback();
}
