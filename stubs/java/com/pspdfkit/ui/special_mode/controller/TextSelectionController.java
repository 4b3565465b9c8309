package com.pspdfkit.ui.special_mode.controller;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public interface TextSelectionController {
}
