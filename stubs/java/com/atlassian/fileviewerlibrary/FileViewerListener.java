package com.atlassian.fileviewerlibrary;

/* Stand-in for the Atlassian file viewer library (not served): told when the viewer cannot show a document. */
public interface FileViewerListener {
    void onViewerError(FileViewerError fileViewerError);
}
