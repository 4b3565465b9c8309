package com.pspdfkit.annotations;

import android.graphics.RectF;

import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.AnnotationSaver;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.functions.Action0;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class AnnotationProvider {
    private final List<Annotation> annotations = new ArrayList<>();
    private int nextObjectNumber = 1;

    /** Holds the annotations the document already contains. */
    public AnnotationProvider(List<Annotation> existing) {
        for (Annotation annotation : existing) {
            annotation.provider = this;
            annotation.objectNumber = nextObjectNumber++;
            annotations.add(annotation);
        }
    }

    /** Attaches the annotation and writes its properties; the write fails without the licence. */
    public void addAnnotationToPage(Annotation annotation) {
        synchronized (annotations) {
            annotation.provider = this;
            annotation.nativeAnnotation = new NativeAnnotation();
            try {
                annotation.prepareForSave();
            } catch (RuntimeException e) {
                annotation.provider = null;
                annotation.nativeAnnotation = null;
                throw e;
            }
            annotation.objectNumber = nextObjectNumber++;
            annotations.add(annotation);
        }
    }

    public Completable addAnnotationToPageAsync(final Annotation annotation) {
        return Completable.fromAction(new Action0() {
            @Override
            public void call() {
                addAnnotationToPage(annotation);
            }
        });
    }

    /** Removing an annotation edits the document, so it needs the annotation editing feature of the licence. */
    public void removeAnnotationFromPage(Annotation annotation) {
        if (!AnnotationSaver.getLicense().isAnnotationEditingSupported()) {
            throw new PSPDFInvalidLicenseException("Your license does not allow annotation editing.");
        }
        synchronized (annotations) {
            if (annotations.remove(annotation)) {
                annotation.provider = null;
                annotation.nativeAnnotation = null;
            }
        }
    }

    public Completable removeAnnotationFromPageAsync(final Annotation annotation) {
        return Completable.fromAction(new Action0() {
            @Override
            public void call() {
                removeAnnotationFromPage(annotation);
            }
        });
    }

    /** The annotations on a page, in the order they were added. */
    public List<Annotation> getAnnotations(int pageIndex) {
        List<Annotation> result = new ArrayList<>();
        synchronized (annotations) {
            for (Annotation annotation : annotations) {
                if (annotation.getPageIndex() == pageIndex) result.add(annotation);
            }
        }
        return result;
    }

    /** Applies serialized properties to a native annotation; the stand-in keeps them on the model, so the box is unchanged. */
    public RectF setProperties(NativeAnnotation annotation, byte[] properties) {
        return null;
    }
}
