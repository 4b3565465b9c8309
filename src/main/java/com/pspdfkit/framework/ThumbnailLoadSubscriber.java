/*
 * Receives each finished thumbnail on the main thread and shows it if the cell still displays that
 * page. It then starts the next queued render, so the queue drains as a chain after the adapter's
 * Handler starts the first render.
 */
package com.pspdfkit.framework;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class ThumbnailLoadSubscriber extends ActionSubscriber<Drawable> {
    final ThumbnailViewHolder holder;
    final int pageIndex;
    final ThumbnailGridAdapter adapter;

    ThumbnailLoadSubscriber(ThumbnailGridAdapter adapter, ThumbnailViewHolder holder, int pageIndex) {
        this.adapter = adapter;
        this.holder = holder;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onNext(Drawable drawable) {
        // The view may have been rebound while rendering; its tag holds the page it shows now, so
        // a stale result is dropped. The Integer is unboxed, so values are compared, not
        // references.
        if ((Integer) holder.itemView.getTag() == pageIndex) {
            ((PageThumbnailView) holder.itemView).setThumbnailDrawable(drawable);
        }
        // Takes the lowest queued page and starts it the way RenderRequest.process does, with a
        // new subscriber that continues the chain.
        ThumbnailGridAdapter.RenderRequest request = adapter.pendingRenders.poll();
        if (request != null) {
            ThumbnailViewHolder holder = request.holder;
            int pageIndex = request.pageIndex;
            int width = request.width;
            int height = request.height;

            Drawable oldDrawable = ((PageThumbnailView) holder.itemView).getThumbnailDrawable();
            long startTime = SystemClock.uptimeMillis();

            // Render the thumbnail.
            Observable<Drawable> drawableObservable = Observable.defer(new BitmapObservableFactory(adapter, holder, width, height, pageIndex))
                    .map(new ThumbnailDrawableMapper(adapter, startTime, oldDrawable))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread());
            AnnotationSaver.ensureInitialized();
            // Stored on the request's holder, which may differ from this subscriber's, so a rebind
            // of that cell can cancel it.
            holder.subscription = drawableObservable.subscribe(
                    new ThumbnailLoadSubscriber(
                            adapter,
                            holder,
                            pageIndex));
        }
    }
}
