package com.pspdfkit.document.printing;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.processor.PSPDFProcessorTask;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class PrintOptions {
    private final String documentName;

    public PrintOptions(String documentName) {
        this.documentName = documentName;
    }

    public String getDocumentName() {
        return documentName;
    }

    /** Printing renders the document with its annotations into a new PDF first. */
    public PSPDFProcessorTask getProcessorTask(PSPDFDocument document) {
        return new PSPDFProcessorTask(document);
    }
}
