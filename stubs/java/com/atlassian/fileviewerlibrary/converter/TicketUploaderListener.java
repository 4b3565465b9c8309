package com.atlassian.fileviewerlibrary.converter;

import com.atlassian.fileviewerlibrary.FileViewerError;

import java.io.File;

/* Stand-in for the Atlassian file viewer library (not served): the result of a conversion upload. */
public interface TicketUploaderListener {
    void onConversionError(FileViewerError fileViewerError);

    void onConversionCompleted(File file);
}
