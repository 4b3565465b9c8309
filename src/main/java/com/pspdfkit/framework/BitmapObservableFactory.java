/*
 * Supplies the deferred thumbnail render for one grid cell. When subscribed, it returns the
 * holder's previous bitmap to the pool, takes a fresh bitmap of the requested size, and renders
 * the page into it through PageRenderer. The adapter wraps it in Observable.defer, so this pool
 * and render work happens at subscription time, on the scheduler the subscription runs on.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import rx.Observable;
import rx.functions.Func0;

final class BitmapObservableFactory implements Func0<Observable<Bitmap>> {

    final ThumbnailViewHolder holder;
    final int width;
    final int height;
    final ThumbnailGridAdapter adapter;
    final int pageIndex;

    BitmapObservableFactory(final ThumbnailGridAdapter adapter, final ThumbnailViewHolder holder, final int width, final int height, final int pageIndex) {
        this.adapter = adapter;
        this.holder = holder;
        this.width = width;
        this.height = height;
        this.pageIndex = pageIndex;
    }

    @Override
    public Observable<Bitmap> call() {
        // Recycle the previous thumbnail and create new bitmap.
        AnnotationSaver.getBitmapPool().recycleBitmap(holder.thumbnail);
        // The new bitmap is kept on the holder so that the next render for this holder can recycle
        // it first.
        holder.thumbnail = AnnotationSaver.getBitmapPool().obtainBitmap(width, height);

        Observable<Bitmap> bitmapObservable;
        // With an editor attached, rendering goes through the editor, so pageIndex counts the
        // editor's pages, as the adapter's getItemCount does.
        if (adapter.documentEditor == null) {
            // Used if document
            bitmapObservable = PageRenderer.renderToBitmap(adapter.document.getInternal(), pageIndex, holder.thumbnail, adapter.backgroundColor, adapter.invertColors, adapter.toGrayscale,
                    null);
        } else {
            // Use if editor
            bitmapObservable = PageRenderer.renderWithEditor(adapter.document.getInternal(), adapter.documentEditor, pageIndex, holder.thumbnail, adapter.backgroundColor, adapter.invertColors, adapter.toGrayscale);
        }

        return bitmapObservable;
    }
}
