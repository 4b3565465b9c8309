package com.pspdfkit.datastructures;

import android.graphics.RectF;

import java.util.List;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class TextSelection {
    public final int pageIndex;
    public final String text;
    public final List<RectF> textBlocks;

    public TextSelection(int pageIndex, String text, List<RectF> textBlocks) {
        this.pageIndex = pageIndex;
        this.text = text;
        this.textBlocks = textBlocks;
    }
}
