package com.pspdfkit.framework;

import com.pspdfkit.framework.views.page.PageLayout;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.pspdfkit.annotations.Annotation;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Displays an annotation as image.
 */
public final class AnnotationImageView extends ImageView implements SelectableView<Annotation> {

    private Annotation annotation;

    private boolean needsRender;

    /**
     * The last width and height of this view, used to detect if our size was significantly
     * changed so we can re-generate our bitmap if necessary.
     */
    private int lastWidth, lastHeight;

    /**
     * The bitmap containing the last rendered version of our annotation.
     */
    private Bitmap bitmap;
    private Bitmap renderedBitmap;

    /**
     * The callback that is supposed to be invoked once the view is ready.
     */
    private OnReadyForDisplayCallback<Annotation> callback;

    /**
     * The subscription we're listening to for new rendered versions of our annotation.
     */
    private Subscription subscription;

    public AnnotationImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    // region View implementation

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (needsRender) {
            renderAnnotation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // If we changed sizes, re-render our annotation - but only if this is no initial layout run
        // and if the change is relatively significant.
        if (!needsRender && bitmap != null &&
                (Math.abs(w - lastWidth) > 10 || Math.abs(h - lastHeight) > 10)) {
            // Only changes over 10 px re-render. Example: 200→208 keeps the bitmap, 200→215
            // re-renders. Before the first bitmap, needsRender covers it.
            needsRender = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            needsRender = true;
        }
    }

    //endregion

    //region SelectableView implementation

    @Override
    public void setAnnotation(Annotation annotation) {
        // An equal annotation is ignored so no render is requested. A null argument is not
        // allowed, because getBoundingBox is called on it.
        if (this.annotation == null || !this.annotation.equals(annotation)) {
            this.annotation = annotation;

            // Update the layout params to match the page rect of this annotation.
            setLayoutParams(new PageLayout.PageLayoutParams(this.annotation.getBoundingBox(), PageLayout.PageLayoutParams.LayoutMode.SCREEN));

            // Request a render.
            needsRender = true;
        }
    }

    @Override
    public Annotation getAnnotation() {
        return annotation;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onSelected() {
        needsRender = true;
        renderAnnotation();
    }

    @Override
    public void onDeselected() {
        // Nothing to update when unselected.
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public boolean isEditing() {
        return true;
    }

    @Override
    public void updateMatrix(Matrix matrix) {
        // Nothing to update.
    }

    @Override
    public void setOnReadyForDisplayCallback(OnReadyForDisplayCallback<Annotation> callback) {
        this.callback = callback;

        // This fires immediately only when no render is pending or running. Otherwise it fires
        // when the render completes.
        if (callback != null && !needsRender && (subscription == null || subscription.isUnsubscribed())) {
            callback.onReadyForDisplay(this);
        }
    }

    //endregion

    private void renderAnnotation() {
        lastWidth = getWidth();
        lastHeight = getHeight();

        final int maxWidth = RectUtils.getMaxBitmapSize(lastWidth, -1, null);
        final int maxHeight = RectUtils.getMaxBitmapSize(lastHeight, -1, null);

        // We can't do anything useful at this time.
        if (maxWidth == 0 || maxHeight == 0 || annotation == null || annotation.getObjectNumber() == Integer.MIN_VALUE) return;

        // The early return above leaves needsRender set, so the next onLayout retries once the
        // size is known. Past this line the request counts as served.
        needsRender = false;

        // At most one render runs at a time. RxJava unsubscribes after onError, so a failed render
        // does not block later ones.
        if (subscription == null || subscription.isUnsubscribed()) {
            Observable<Bitmap> render = Observable.defer(new Func0<Observable<Bitmap>>() {
                @Override
                public Observable<Bitmap> call() {
                    // The pool bitmap is obtained on subscription, on the computation thread, not
                    // on the calling thread.
                    renderedBitmap = AnnotationSaver.getBitmapPool().obtainBitmap(maxWidth, maxHeight);
                    return annotation.renderToBitmapAsync(renderedBitmap);
                }
            });

            // We will render the bitmap off the main thread to avoid any animation skipping.
            // The bitmap may be way too big for this, but we will handle that when we receive it.
            AnnotationSaver.ensureInitialized();
            subscription = render.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap result) {
                            // The previous bitmap is returned to the pool as the new result takes
                            // its place.
                            AnnotationSaver.getBitmapPool().recycleBitmap(bitmap);
                            bitmap = result;
                            setImageBitmap(bitmap);

                            subscription = null;

                            // The callback runs on every completed render, including one followed
                            // by a size-correcting re-render.
                            if (callback != null) {
                                callback.onReadyForDisplay(AnnotationImageView.this);
                            }

                            // A result whose size differs from the request triggers one more full
                            // render through onSelected.
                            if (maxWidth != result.getWidth() || maxHeight != result.getHeight()) {
                                // The bitmap size differs from the requested one, re-render.
                                onSelected();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are logged and the pooled bitmap is returned. The callback does
                            // not fire, and needsRender is already cleared.
                            AnnotationSaver.getBitmapPool().recycleBitmap(renderedBitmap);
                            PDFLog.logErrorWithThrowable(2, "View", throwable, "Could not render annotation: " + annotation, new Object[0]);
                        }
                    });
        }
    }
}
