/*
 * Logger that prints through Android's log, filtered to category 7.
 */
package com.pspdfkit.framework;

public final class DefaultLogger extends PDFLog.AssertOnlyLogger {
}
