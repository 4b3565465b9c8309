package com.pspdfkit.configuration.theming;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class OutlineThemeConfiguration {
}
