package com.pspdfkit.exceptions;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class PSPDFInvalidLicenseException extends RuntimeException {
    public PSPDFInvalidLicenseException(String message) {
        super(message);
    }
}
