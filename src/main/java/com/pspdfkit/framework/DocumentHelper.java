/*
 * Connects the native document processor to RxJava and turns Java save options into native
 * security settings. createProcessorDelegate adapts an Rx subscriber to the callbacks the native
 * processor makes: page progress becomes onNext, an error becomes onError and stops processing,
 * completion becomes onCompleted, and an unsubscribed subscriber reads as cancellation.
 * createSecurityOptions returns null when the save options keep the document's password, PDF
 * version and permissions, and otherwise builds native options after a license check.
 */
package com.pspdfkit.framework;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.processor.PSPDFProcessor;
import com.pspdfkit.document.processor.PSPDFProcessorException;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativeDocumentSecurityOptions;
import com.pspdfkit.framework.jni.NativePDFVersion;
import com.pspdfkit.framework.jni.NativeProcessorDelegate;
import com.pspdfkit.framework.jni.NativeProcessorErrorBehavior;
import com.pspdfkit.framework.jni.NativeProcessorErrorType;

import rx.Subscriber;

public final class DocumentHelper {
  public static NativeProcessorDelegate createProcessorDelegate(final Subscriber<? super PSPDFProcessor.ProcessorProgress> subscriber) {
    return new NativeProcessorDelegate() {
      @Override
      public void progress(int currentPage, int totalPages) {
        // Progress is passed through as page counters, e.g. progress(3, 10) emits
        // ProcessorProgress(3, 10).
        subscriber.onNext(new PSPDFProcessor.ProcessorProgress(currentPage, totalPages));
      }

      @Override
      public NativeProcessorErrorBehavior error(NativeProcessorErrorType error, String errorMessage) {
        // With nobody subscribed there is no one to notify, so processing stops without logging or
        // onError.
        if (subscriber.isUnsubscribed()) {
          return NativeProcessorErrorBehavior.STOP_PROCESSING;
        }
        PDFLog.logError(7, "PSPDFKit.Processor", "Error while processing document [" + error.toString() + "] " + errorMessage, new Object[0]);
        subscriber.onError(new PSPDFProcessorException(errorMessage));
        // Every reported error stops processing; no error type is skipped.
        return NativeProcessorErrorBehavior.STOP_PROCESSING;
      }

      @Override
      public void completion(boolean isError, String destinationFilepath) {
        // Neither isError nor the destination path is consulted; onCompleted is emitted in every
        // case.
        subscriber.onCompleted();
      }

      @Override
      public boolean isCanceled() {
        // The native side polls this, so unsubscribing from the Rx stream cancels processing.
        return subscriber.isUnsubscribed();
      }
    };
  }

  public static NativeDocumentSecurityOptions createSecurityOptions(PSPDFDocument document, DocumentSaveOptions saveOptions) {
    // Null means no security change, both when there is no document and when password, major and
    // minor version and permissions all match; e.g. keeping version 1.7 with the same password and
    // permissions gives null, saving as 1.6 builds options.
    if (document == null ||
        (ObjectUtils.areEqual(document.getInternal().getPassword(), saveOptions.getPassword()) &&
         saveOptions.getPdfVersion().getMajorVersion() == document.getPDFVersion().getMajorVersion() &&
         saveOptions.getPdfVersion().getMinorVersion() == document.getPDFVersion().getMinorVersion() &&
         saveOptions.getPermissions().equals(document.getPermissions()))) {
      return null;
    } else {
      // Any such change requires document editing in the license; the exception is thrown before
      // native options are built.
      if (!AnnotationSaver.getLicense().isDocumentEditingSupported()) {
        throw new PSPDFInvalidLicenseException("Changing document password, permissions or PDF version requires document editor feature in your license!");
      }
      // The save password fills both of the first two arguments, the key length comes from the
      // target PDF version, and the version parts are narrowed to bytes.
      return new NativeDocumentSecurityOptions(saveOptions.getPassword(), saveOptions.getPassword(),
          saveOptions.getPdfVersion().getMaxEncryptionKeyLength(),
          Converters.permissionsToNativePermissions(saveOptions.getPermissions()),
          new NativePDFVersion((byte)saveOptions.getPdfVersion().getMajorVersion(), (byte)saveOptions.getPdfVersion().getMinorVersion()));
    }
  }
}
