package com.atlassian.fileviewerlibrary.converter;

import android.content.Context;

import com.atlassian.fileviewerlibrary.FileViewer;
import com.atlassian.fileviewerlibrary.FileViewerDocument;
import com.atlassian.fileviewerlibrary.FileViewerError;
import com.renrivik.beta.R;

/*
 * Stand-in for the Atlassian file viewer library's conversion upload (not served). The conversion service is a
 * document renderer that is not rebuilt here, so every upload ends in a conversion error.
 */
public class TicketUploader {
    private final Context context;
    private final TicketUploaderListener listener;

    public TicketUploader(Context context, FileViewer fileViewer, FileViewerDocument document, TicketUploaderListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void execute() {
        listener.onConversionError(new FileViewerError(context.getString(R.string.fileviewer_conversion_unavailable)));
    }
}
