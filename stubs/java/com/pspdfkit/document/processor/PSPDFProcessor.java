package com.pspdfkit.document.processor;

import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.AnnotationSaver;

import java.io.File;

import rx.Observable;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class PSPDFProcessor {
    private PSPDFProcessor() {
    }

    public static final class ProcessorProgress {
        public final int currentPage;
        public final int totalPages;

        public ProcessorProgress(int currentPage, int totalPages) {
            this.currentPage = currentPage;
            this.totalPages = totalPages;
        }
    }

    /** Writing a processed PDF needs the PDF creation feature; without it the observable fails. */
    public static Observable<ProcessorProgress> processDocumentAsync(PSPDFProcessorTask task, File output) {
        if (!AnnotationSaver.getLicense().isPdfCreationSupported()) {
            return Observable.error(new PSPDFInvalidLicenseException("Your license does not allow PDF creation."));
        }
        return Observable.error(new PSPDFProcessorException("The processor is not available."));
    }
}
