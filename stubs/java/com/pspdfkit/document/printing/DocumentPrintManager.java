package com.pspdfkit.document.printing;

import android.content.Context;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.PdfPrintAdapter;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class DocumentPrintManager {
    private DocumentPrintManager() {
    }

    public static void print(AppCompatActivity activity, PSPDFDocument document, PrintOptions options) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        printManager.print(AnnotationUtils.getDocumentTitle(activity, document),
                new PdfPrintAdapter(activity, document, options, null, null), null);
    }
}
