/*
 * Annotations here draw no real appearance: the base draw only fills the bounding box with the
 * colour made fully opaque, unlike the PDF library, which renders each annotation's own appearance
 * through its engine.
 */
package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.pspdfkit.framework.AnnotationPropertyDictionary;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.utils.Size;

import java.util.Date;

import rx.Observable;
import rx.functions.Func0;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public abstract class Annotation {
    /** Property keys, as AnnotationConverter reads them. */
    static final int NAME = 2, CONTENTS = 3, SUBJECT = 4, CREATOR = 6, CREATED = 7, MODIFIED = 8, COLOR = 10;

    protected final AnnotationPropertyDictionary properties = new AnnotationPropertyDictionary();
    private final int pageIndex;
    int objectNumber = Integer.MIN_VALUE;
    AnnotationProvider provider;
    NativeAnnotation nativeAnnotation;

    protected Annotation(int pageIndex) {
        this.pageIndex = pageIndex;
        properties.setDate(CREATED, new Date());
    }

    public abstract AnnotationType getType();

    public int getPageIndex() {
        return pageIndex;
    }

    public int getObjectNumber() {
        return objectNumber;
    }

    public boolean isAttached() {
        return provider != null;
    }

    public RectF getBoundingBox() {
        return getBoundingBox(new RectF());
    }

    public RectF getBoundingBox(RectF out) {
        RectF box = properties.getValue(9, RectF.class);
        if (box != null) out.set(box);
        return out;
    }

    public void setBoundingBox(RectF box) {
        properties.setRect(new RectF(box));
    }

    public String getContents() {
        return properties.getString(CONTENTS);
    }

    public void setContents(String contents) {
        properties.setString(CONTENTS, contents);
    }

    public int getColor() {
        return properties.getInt(COLOR, 0);
    }

    public void setColor(int color) {
        properties.setInteger(COLOR, color);
    }

    public String getName() {
        return properties.getString(NAME);
    }

    public String getSubject() {
        return properties.getString(SUBJECT);
    }

    public String getCreator() {
        return properties.getString(CREATOR);
    }

    public Date getCreatedDate() {
        return properties.getDate(CREATED);
    }

    public boolean isResizable() {
        return true;
    }

    public Size getMinimumSize() {
        return new Size(8, 8);
    }

    /** Writes the changed properties to the document; the property write checks the licence. */
    public void prepareForSave() {
        if (provider != null) {
            properties.applyTo(provider, nativeAnnotation);
        }
    }

    /** Moves the annotation's content from one bounding box to another. */
    public void updateTransformationProperties(RectF newBox, RectF oldBox) {
    }

    /** Draws the annotation into the bitmap, scaled to its bounding box. */
    public Observable<Bitmap> renderToBitmapAsync(final Bitmap bitmap) {
        return Observable.defer(new Func0<Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call() {
                bitmap.eraseColor(0);
                RectF box = getBoundingBox();
                Canvas canvas = new Canvas(bitmap);
                canvas.scale(bitmap.getWidth() / Math.max(1f, box.width()), bitmap.getHeight() / Math.max(1f, Math.abs(box.height())));
                draw(canvas, box);
                return Observable.just(bitmap);
            }
        });
    }

    /** Draws in page units with the box's top left at the origin. */
    protected void draw(Canvas canvas, RectF box) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(getColor() | 0xFF000000);
        canvas.drawRect(0, 0, box.width(), Math.abs(box.height()), paint);
    }
}
