package com.pspdfkit.document;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public final class PdfVersion {
    private final int majorVersion;
    private final int minorVersion;

    public PdfVersion(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    /** 40-bit RC4 up to PDF 1.3, 128-bit from 1.4 on. */
    public int getMaxEncryptionKeyLength() {
        return majorVersion == 1 && minorVersion < 4 ? 40 : 128;
    }
}
