package com.pspdfkit;

import android.content.Context;
import android.net.Uri;

import com.pspdfkit.document.PSPDFDocument;

import java.io.File;
import java.io.IOException;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class PSPDFKit {
    private PSPDFKit() {
    }

    /** Opens a local PDF file. */
    public static PSPDFDocument openDocument(Context context, Uri uri, String password) throws IOException {
        if (uri.getPath() == null || !"file".equals(uri.getScheme()) && uri.getScheme() != null) {
            throw new IOException("Only local files can be opened: " + uri);
        }
        return new PSPDFDocument(new File(uri.getPath()), password);
    }
}
