/*
 * Renders each selected page of the document into a new Android PdfDocument and writes it to the
 * given file descriptor, reporting through the print framework's write callback. Pages outside the
 * requested ranges are skipped, and cancellation is checked before each selected page. Each page
 * is rasterised to a bitmap, scaled uniformly to fit the media size, drawn onto the output page's
 * canvas and then freed.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter.WriteResultCallback;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;
import com.pspdfkit.utils.Size;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the requested pages into the print system's file: each page rendered and scaled to fit
 * the media size.
 */
public final class PrintPageWriter {

    private final PSPDFDocument document;
    private final Size mediaSize;
    private final PrintAttributes attributes;
    /**
     * True while the print system needs only a preview. It halves the render resolution.
     */
    private final boolean preview;

    public PrintPageWriter(PSPDFDocument document, Size mediaSize, PrintAttributes attributes, boolean preview) {
        this.document = document;
        this.mediaSize = mediaSize;
        this.attributes = attributes;
        this.preview = preview;
    }

    public final void write(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
            WriteResultCallback callback) {
        final PdfDocument pdf = new PdfDocument();
        try {
            // Loops over the whole document and filters by range, so pages come out in document
            // order whatever the order of the ranges.
            for (int page = 0; page < document.getPageCount(); page++) {
                if (!contains(pageRanges, page)) {
                    continue;
                }
                // Checked only between pages, so a cancel during a render takes effect at the next
                // selected page. Nothing is written to the destination in that case.
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    return;
                }
                // The output page uses the media size in whole units, with fractions truncated,
                // and a 1-based page number.
                final PdfDocument.Page out = pdf.startPage(new PdfDocument.PageInfo.Builder((int) mediaSize.width, (int) mediaSize.height, page + 1).create());
                final Size size = document.getPageSize(page);
                // The scale fits both sides. A 600x800 page on 612x792 media gives min(1.02, 0.99)
                // = 0.99, so the height fills the page and the width leaves a margin.
                final float scale = Math.min(mediaSize.width / size.width, mediaSize.height / size.height);
                // Previews are drawn at a lower resolution.
                final float resolution = preview ? 1f : 2f;
                // The bitmap is the page size times the resolution, for example 1200x1600 for a
                // 600x800 page when not previewing.
                final Bitmap bitmap = Bitmap.createBitmap((int) (size.width * resolution), (int) (size.height * resolution), Bitmap.Config.ARGB_8888);
                document.getInternal().nativeDocument.renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        new NativePageRenderingConfig(0xFFFFFFFF, true, null, null, false, true, false, true, (byte) 0, true, false, false));
                // Dividing by the resolution undoes the oversampling. With scale 0.99 and
                // resolution 2 the canvas scale is 0.495, so the 1200-pixel-wide bitmap is drawn
                // 594 units wide, the same as 600 x 0.99.
                out.getCanvas().scale(scale / resolution, scale / resolution);
                out.getCanvas().drawBitmap(bitmap, 0, 0, null);
                // Freed right after drawing, so only one page bitmap is alive at a time.
                bitmap.recycle();
                pdf.finishPage(out);
            }
            // try-with-resources closes the stream after writing, even if writeTo throws.
            try (FileOutputStream stream = new FileOutputStream(destination.getFileDescriptor())) {
                pdf.writeTo(stream);
            }
            callback.onWriteFinished(pageRanges);
        } catch (IOException e) {
            callback.onWriteFailed(e.getMessage());
        } finally {
            // Runs on every exit, including the cancel return, so the PdfDocument is closed each
            // time.
            pdf.close();
        }
    }

    private static boolean contains(PageRange[] ranges, int page) {
        for (PageRange range : ranges) {
            // ALL_PAGES matches every page. Otherwise start and end are both inclusive 0-based
            // page indices, so a range from 2 to 4 accepts pages 2, 3 and 4.
            if (range.equals(PageRange.ALL_PAGES) || (page >= range.getStart() && page <= range.getEnd())) {
                return true;
            }
        }
        return false;
    }
}
