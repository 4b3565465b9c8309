package com.pspdfkit.document.sharing;

import android.content.Context;
import android.content.Intent;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class DocumentSharingManager {
    private DocumentSharingManager() {
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
