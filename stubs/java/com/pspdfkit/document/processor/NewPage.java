package com.pspdfkit.document.processor;

import com.pspdfkit.utils.Size;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class NewPage {
    public static final Size PAGE_SIZE_A4 = new Size(595, 842);
    public static final Size PAGE_SIZE_A5 = new Size(420, 595);
    public static final Size PAGE_SIZE_US_LETTER = new Size(612, 792);
    public static final Size PAGE_SIZE_US_LEGAL = new Size(612, 1008);

    private NewPage() {
    }
}
