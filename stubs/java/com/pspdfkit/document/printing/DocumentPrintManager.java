package com.pspdfkit.document.printing;

import android.content.Context;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.AnnotationSaver;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.PdfPrintAdapter;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class DocumentPrintManager {
    private DocumentPrintManager() {
    }

    /** Printing writes the document into a new PDF first, so it needs the PDF creation feature of the licence. */
    public static void print(AppCompatActivity activity, PSPDFDocument document, PrintOptions options) {
        if (!AnnotationSaver.getLicense().isPdfCreationSupported()) {
            throw new PSPDFInvalidLicenseException("Your license does not allow PDF creation.");
        }
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        printManager.print(AnnotationUtils.getDocumentTitle(activity, document),
                new PdfPrintAdapter(activity, document, options, null, null), null);
    }
}
