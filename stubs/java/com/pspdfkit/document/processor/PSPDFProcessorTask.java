package com.pspdfkit.document.processor;

import com.pspdfkit.document.PSPDFDocument;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class PSPDFProcessorTask {
    public final PSPDFDocument document;

    public PSPDFProcessorTask(PSPDFDocument document) {
        this.document = document;
    }
}
