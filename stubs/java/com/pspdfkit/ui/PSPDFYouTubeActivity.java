package com.pspdfkit.ui;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class PSPDFYouTubeActivity extends PSPDFMediaDialog {
}
