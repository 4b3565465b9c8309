package com.pspdfkit.ui;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.AnnotationSaver;
import com.pspdfkit.framework.jni.NativeDocumentSaveOptions;

import java.util.HashSet;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class PSPDFDocumentEditor {
    private final PSPDFDocument document;

    public PSPDFDocumentEditor(PSPDFDocument document) {
        this.document = document;
    }

    public PSPDFDocument getDocument() {
        return document;
    }

    public boolean exportPagesToFilePath(HashSet<Integer> pages, String path, NativeDocumentSaveOptions options) {
        checkLicense();
        return false;
    }

    public boolean writeToFilePath(String path, NativeDocumentSaveOptions options) {
        checkLicense();
        return false;
    }

    /** Writing edited pages needs the document editing feature. */
    private static void checkLicense() {
        if (!AnnotationSaver.getLicense().isDocumentEditingSupported()) {
            throw new PSPDFInvalidLicenseException("Your license does not allow document editing.");
        }
    }
}
