package com.atlassian.fileviewerlibrary;

/* Stand-in for the Atlassian file viewer library (not served): asked to convert a document that is not a PDF. */
public interface FileViewerConversionListener {
    /** Returns true when a conversion was started; it ends with {@link FileViewerConversionListenerCallbacks#conversionDone}. */
    boolean onConversionRequired(FileViewerDocument document, FileViewer fileViewer, FileViewerConversionListenerCallbacks callbacks);
}
