/*
 * Caches, per feature, whether the native license allows it, and combines the annotation editing
 * answer with the editing configuration. Each feature flag is a nullable Boolean that is queried
 * from NativeLicense on first use and kept until reset clears all of them, so a changed license is
 * seen only after reset. Every method is synchronized on the instance, so lazy lookups and reset
 * cannot interleave across threads.
 */
package com.pspdfkit.framework;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.framework.jni.NativeLicense;
import com.pspdfkit.framework.jni.NativeLicenseFeatures;

import java.util.EnumSet;
import java.util.List;

public final class LicenseFeatureCache {

    /**
     * null means the feature has not been looked up yet; after the first lookup the field holds
     * the license's answer.
     */
    private Boolean annotationEditingSupported;
    private Boolean textSelectionSupported;
    private Boolean indexedFtsSupported;
    private Boolean pdfCreationSupported;
    private Boolean documentEditingSupported;

    public synchronized boolean isAnnotationEditingSupported() {
        if (annotationEditingSupported == null) {
            annotationEditingSupported = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.ANNOTATION_EDITING));
        }
        return annotationEditingSupported;
    }

    /**
     * The editing configuration is resolved from the context and PSPDFConfiguration before the
     * licensed and enabled check.
     */
    public synchronized boolean isAnnotationEditingEnabled(Context context, PSPDFConfiguration configuration) {
        AnnotationEditingConfiguration config = CollectionUtils.getAnnotationEditingConfig(context, configuration);
        return checkEditingEnabled(config);
    }

    public synchronized boolean isAnnotationTypeEditable(Context context, PSPDFConfiguration configuration, AnnotationType type) {
        AnnotationEditingConfiguration config = CollectionUtils.getAnnotationEditingConfig(context, configuration);
        return isAnnotationTypeEditable(config, type);
    }

    private synchronized boolean checkEditingEnabled(AnnotationEditingConfiguration config) {
        return isAnnotationEditingSupported() && config.isAnnotationEditingEnabled();
    }

    /**
     * A type is editable only when editing is both licensed and enabled in the config; then an
     * empty list of editable types allows every type, otherwise only the listed types pass, so
     * with an empty list any type returns true and with a list of one type every other type
     * returns false.
     */
    public synchronized boolean isAnnotationTypeEditable(AnnotationEditingConfiguration config, AnnotationType annotationType) {
        boolean typeEditable = false;
        if (checkEditingEnabled(config)) {
            List<AnnotationType> editableAnns = config.getEditableAnnotationTypes();
            typeEditable = editableAnns.isEmpty() || editableAnns.contains(annotationType);
        }
        return typeEditable;
    }

    public synchronized boolean isTextSelectionSupported() {
        if (textSelectionSupported == null) {
            textSelectionSupported = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.TEXT_SELECTION));
        }
        return textSelectionSupported;
    }

    public synchronized boolean isIndexedFtsSupported() {
        if (indexedFtsSupported == null) {
            indexedFtsSupported = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.INDEXED_FTS));
        }
        return indexedFtsSupported;
    }

    public synchronized boolean isPdfCreationSupported() {
        if (pdfCreationSupported == null) {
            pdfCreationSupported = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.PDF_CREATION));
        }
        return pdfCreationSupported;
    }

    public synchronized boolean isDocumentEditingSupported() {
        if (documentEditingSupported == null) {
            documentEditingSupported = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.DOCUMENT_EDITING));
        }
        return documentEditingSupported;
    }

    /**
     * After this each feature getter asks the native license again on its next call.
     */
    public synchronized void reset() {
        annotationEditingSupported = null;
        textSelectionSupported = null;
        indexedFtsSupported = null;
        pdfCreationSupported = null;
        documentEditingSupported = null;
    }
}
