package com.pspdfkit.document;

import java.util.EnumSet;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class DocumentSaveOptions {
    private final String password;
    private final EnumSet<DocumentPermission> permissions;
    private final PdfVersion pdfVersion;
    private boolean incremental = true;

    public DocumentSaveOptions(String password, EnumSet<DocumentPermission> permissions, PdfVersion pdfVersion) {
        this.password = password;
        this.permissions = permissions;
        this.pdfVersion = pdfVersion;
    }

    public String getPassword() {
        return password;
    }

    public EnumSet<DocumentPermission> getPermissions() {
        return permissions;
    }

    public PdfVersion getPdfVersion() {
        return pdfVersion;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }
}
