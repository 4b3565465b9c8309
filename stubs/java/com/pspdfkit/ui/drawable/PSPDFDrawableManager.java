package com.pspdfkit.ui.drawable;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface PSPDFDrawableManager {
    void registerDrawableProvider(PSPDFDrawableProvider drawableProvider);

    void unregisterDrawableProvider(PSPDFDrawableProvider drawableProvider);
}
