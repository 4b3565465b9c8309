package com.pspdfkit.document.providers;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface DataProvider {
}
