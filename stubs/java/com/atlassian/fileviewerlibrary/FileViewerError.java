package com.atlassian.fileviewerlibrary;

/* Stand-in for the Atlassian file viewer library (not served): why a document could not be shown. */
public class FileViewerError extends Exception {
    public FileViewerError(String message) {
        super(message);
    }
}
