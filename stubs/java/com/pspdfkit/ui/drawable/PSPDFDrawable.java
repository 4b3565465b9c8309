package com.pspdfkit.ui.drawable;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public abstract class PSPDFDrawable extends Drawable {
    /** Receives the PDF-to-view matrix whenever the page moves or zooms. */
    public void updatePDFToViewTransformation(Matrix matrix) {
    }
}
