package com.pspdfkit.document.processor;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class PSPDFProcessorException extends Exception {
    public PSPDFProcessorException(String message) {
        super(message);
    }
}
