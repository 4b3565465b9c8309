package com.pspdfkit.framework;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;

/**
 * Writes PDF document pages to a {@link android.os.ParcelFileDescriptor} output.
 */
interface PageWriter {

    /**
     * Results are reported through the callback, not by return value or exception.
     */
    void write(final PageRange[] pageRanges, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal, final PrintDocumentAdapter.WriteResultCallback callback);
}
