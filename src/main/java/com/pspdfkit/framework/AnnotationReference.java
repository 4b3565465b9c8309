/*
 * Records an annotation's page index and object number so the annotation can be found again later,
 * and is Parcelable so the record survives when the editor is recreated. getAnnotation searches
 * that page lazily and returns an empty Optional when nothing matches.
 */
package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.utils.Optional;

import java.util.concurrent.Callable;

import rx.Observable;

/** Finds an annotation again after the editor is recreated: its page and object number. */
public final class AnnotationReference implements Parcelable {

    public final int pageIndex;
    public final int objectNumber;

    public AnnotationReference(Annotation annotation) {
        this.pageIndex = annotation.getPageIndex();
        this.objectNumber = annotation.getObjectNumber();
    }

    /** Looks the annotation up on its page in the document. */
    public final Observable<Optional<Annotation>> getAnnotation(final InternalDocument document) {
        // fromCallable defers the search until subscription, so it runs on whatever scheduler the
        // subscriber chooses.
        return Observable.fromCallable(new Callable<Optional<Annotation>>() {
            @Override
            public Optional<Annotation> call() {
                for (Annotation annotation : document.annotationProvider.getAnnotations(pageIndex)) {
                    if (annotation.getObjectNumber() == objectNumber) {
                        // The first annotation with a matching object number wins.
                        return Optional.ofNullable(annotation);
                    }
                }
                // An empty result, for example when the annotation has since been deleted.
                return Optional.ofNullable(null);
            }
        });
    }

    /**
     * Reads the fields in the order writeToParcel writes them; the two must stay in step.
     */
    AnnotationReference(Parcel in) {
        pageIndex = in.readInt();
        objectNumber = in.readInt();
    }

    @Override
    public final int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageIndex);
        dest.writeInt(objectNumber);
    }

    public static final Creator<AnnotationReference> CREATOR = new Creator<AnnotationReference>() {
        @Override
        public AnnotationReference createFromParcel(Parcel in) {
            return new AnnotationReference(in);
        }

        @Override
        public AnnotationReference[] newArray(int size) {
            return new AnnotationReference[size];
        }
    };
}
