/*
 * Holds the state of one print job: the options or task, the document, the requested attributes
 * and media size, and flags for preview mode and for whether a layout has completed. It supplies
 * the output file name and reports layout outcomes through LayoutCallback.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.text.TextUtils;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.PSPDFProcessorTask;
import com.pspdfkit.utils.Size;

@TargetApi(Build.VERSION_CODES.KITKAT)
final class PrintSession {

    final PrintOptions options;
    final PSPDFProcessorTask task;
    PrintAttributes attributes;
    Size mediaSize;
    Context context;
    PSPDFDocument document;
    boolean previewMode = false;
    boolean layoutStarted = false;

    public PrintSession(final Context context, final PSPDFDocument document, final PrintOptions options, final PSPDFProcessorTask task) {
        this.context = context;
        this.document = document;
        this.task = task;
        this.options = options;
    }

    /**
     * @return the name that will be used for the generated PDF.
     */
    public final String getFileName() {
        // A non-empty document name from the options wins; otherwise a title is derived from the
        // document. For example, "Report" becomes "Report.pdf".
        final String title = (options == null || TextUtils.isEmpty(options.getDocumentName())) ? AnnotationUtils.getDocumentTitle(context, document) : options.getDocumentName();
        return title + ".pdf";
    }

    final void reportLayout(final LayoutCallback callback, boolean changed) {
        final int pageCount = document.getPageCount();
        // A document with no pages is reported as a failed layout.
        if (pageCount > 0) {
            callback.onLayoutSucceeded(getFileName(), pageCount, changed);
        } else {
            callback.onLayoutFailed();
        }
    }

    // Converts thousandths of an inch to PDF points (1/72 inch).
    static int milsToPoints(float value) {
        // Float division, then truncation: 8268 mils gives 8.268 × 72 = 595.296, which becomes
        // 595.
        return (int) (value / 1000 * 72);
    }

    public interface LayoutCallback {
        void onLayoutSucceeded(String name, int pageCount, boolean changed);

        void onLayoutFailed();

        void onLayoutCancelled();
    }
}
