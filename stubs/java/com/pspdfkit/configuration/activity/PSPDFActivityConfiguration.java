package com.pspdfkit.configuration.activity;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class PSPDFActivityConfiguration {
}
