/*
 * Draws one PDF page as stacked layers and routes its taps. On attach it renders the whole page
 * into a pooled bitmap sized to fit maxRenderBounds. onDraw draws the cached bitmap if it is
 * loaded, else that rendered bitmap; only if one of them was drawn does it go on to the
 * high-resolution tile, the annotations and the provider drawables, in that order. Touches pass
 * through a gesture list in which the annotation layer's handler comes before the page's own tap
 * listener, and the result of an annotation touch decides whether the next plain single tap is
 * swallowed. State changes go out to registered PageChangeListeners.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.PSPDFDrawable;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * This is the "lowest" component of the PDF visual hierarchy. It's responsible
 * for rendering of the document and rendering all views which belong to the
 * document into a single host view.
 */
@SuppressLint("ViewConstructor")
public final class PageView extends View implements Recyclable, PSPDFAnnotationManager.OnAnnotationUpdatedListener {

    /**
     * Class which encapsulates all required parameters for full page
     * rendering for simpler bitmap loading.
     */
    public abstract static class PageRenderParams implements Recyclable {
        public final PageView page;
        public final PageLayout.State pageState;
        public int pageIndex;
        public int backgroundColor;
        public boolean invertColors;
        public boolean toGrayscale;

        public PageRenderParams(@NonNull PageView page, @NonNull PageLayout.State pageState) {
            this.page = page;
            // Values are copied from the page when the params are built, so later changes to these
            // public fields do not reach the page.
            this.pageIndex = page.pageIndex;
            this.backgroundColor = page.backgroundColor;
            this.invertColors = page.invertColors;
            this.toGrayscale = page.toGrayscale;
            this.pageState = pageState;
        }
    }

    /**
     * Listener which is notified about changes inside PageView's hierarchy.
     */
    public interface PageChangeListener {

        /**
         * Called when the state of a page is changed.
         *
         * @param pageView A reference to {@link PageView}.
         * @param newState The new state of the page.
         */
        void onPageStateChanged(PageView pageView, int newState);

    }

    /**
     * Listener which is notified on page touches.
     */
    public interface TouchListener extends PageChangeListener {

        /**
         * Called when a page is touched.
         *
         * @param relatedEvent The touch event, if there is one.
         * @param pagePoint    A point in PDF coordinate space which specifies location of last touch on the page.
         * @param annotation   If the page is touched "in" an annotation this parameter holds the annotation which is touched.
         *                     If tap is outside of any annotation then {@code annotation} will be null.
         * @return True if this touch triggered some action, false otherwise.
         */
        boolean onPageTouch(@Nullable MotionEvent relatedEvent, @Nullable PointF pagePoint, @Nullable Annotation annotation);
    }

    public static final class PageMode {
        public static final int VALUE_ONE = 1;
        public static final int VALUE_TWO = 2;
        public static final int VALUE_THREE = 3;

        private static final int[] VALUES = {VALUE_ONE, VALUE_TWO, VALUE_THREE};

        /**
         * Because the class is final, this protected constructor limits instantiation to the same
         * package.
         */
        protected PageMode() {
        }
    }

    public final PageLayout.State pageState;
    public final int pageIndex;
    public PageBitmapLayer pageBitmapLayer;
    public CachedBitmapLayer cachedBitmapLayer;
    public TileLayer tileLayer;
    public AnnotationLayer annotationLayer;
    public DrawableLayer drawableLayer;
    private final PageLayout parentView;
    private final int backgroundColor;
    private final boolean invertColors;
    private final boolean toGrayscale;
    /**
     * Guarded by synchronizing on the list itself in addListener and dispatchStateChange; any
     * direct access from outside needs the same lock.
     */
    public final List<PageChangeListener> listeners = new ArrayList<PageChangeListener>();
    private final GestureAdapter.GestureHandlerList gestureReceiver;
    private final TouchListener touchListener;
    /**
     * Set when the annotation layer passes a touch to the touch listener and the listener does not
     * act on it; the next single tap is then dropped and the flag reset.
     */
    private boolean consumeNextTap = false;

    public PageView(@NonNull final PageLayout parentView,
                    @NonNull final TouchListener parentTouchReceiver,
                    @NonNull PSPDFConfiguration configuration,
                    @NonNull EventBus eventBus) {
        super(parentView.getContext());

        pageState = parentView.getState();
        this.parentView = parentView;
        // Read once from the parent's state; this view always shows that page.
        pageIndex = pageState.pageIndex;
        touchListener = parentTouchReceiver;
        // The parent touch receiver also gets state changes, since TouchListener extends
        // PageChangeListener.
        addListener(parentTouchReceiver);
        backgroundColor = configuration.getBackgroundColor();
        invertColors = configuration.isInvertColors();
        toGrayscale = configuration.isToGrayscale();
        pageBitmapLayer = new PageBitmapLayer(this, pageState);
        cachedBitmapLayer = new CachedBitmapLayer(this, pageState);
        tileLayer = new TileLayer(this, pageState);
        annotationLayer = new AnnotationLayer(this, configuration, pageState, eventBus, new AnnotationTouchListener());
        drawableLayer = new DrawableLayer(this, pageState);
        // The annotation layer's gesture handler is listed before the page's own listener.
        gestureReceiver = new GestureAdapter.GestureHandlerList(Arrays.asList(annotationLayer.gestureHandler, new GestureListener()));
        setFocusable(true);

        // add accessibility delegate for proper access to the text
        ViewCompat.setAccessibilityDelegate(this, new PageAccessibilityDelegate(this, pageState.document, pageIndex));
    }

    public final void dispatchStateChange(int newState) {
        synchronized (listeners) {
            // Iterates over a copy, so a listener that adds listeners during its callback causes
            // no ConcurrentModificationException; the lock is held while the callbacks run.
            for (PageChangeListener it : new ArrayList<PageChangeListener>(listeners)) {
                it.onPageStateChanged(this, newState);
            }
        }
    }

    public final void addListener(PageChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rendering starts only when the view has been laid out with a nonzero size; otherwise
        // nothing is rendered on attach.
        if (getWidth() > 0 && getHeight() > 0) {
            final PageBitmapLayer layer = pageBitmapLayer;
            // Cancels a render still in flight so that its result cannot overwrite the new one.
            if (layer.renderSubscription != null) {
                layer.renderSubscription.unsubscribe();
                layer.renderSubscription = null;
            }
            final Rect pageRect = new Rect();
            layer.pageState.pageSize.toRect().round(pageRect);
            final Rect bounds = PageBitmapLayer.maxRenderBounds;
            final Rect renderRect;
            // A page strictly smaller than the bounds on both axes is rendered at its own size;
            // otherwise it is scaled down along the limiting axis.
            if (pageRect.width() < bounds.width() && pageRect.height() < bounds.height()) {
                renderRect = new Rect(pageRect);
            } else {
                // Scale the page down so it fits into the bounds, keeping its aspect ratio.
                final float scale;
                // Compares aspect ratios: for a 1000x2000 page and 1024x1024 bounds, 0.5 < 1, so
                // height limits and scale = 1024 / 2000 = 0.512, giving 512x1024.
                if ((float) pageRect.width() / pageRect.height() >= (float) bounds.width() / bounds.height()) {
                    scale = (float) bounds.width() / pageRect.width();
                } else {
                    scale = (float) bounds.height() / pageRect.height();
                }
                final int width = (int) (pageRect.width() * scale);
                final int height = (int) (scale * pageRect.height());
                final int left = (int) (bounds.left + (bounds.width() - width) / 2.0F);
                final int top = (int) (bounds.top + (bounds.height() - height) / 2.0F);
                renderRect = new Rect(left, top, width + left, height + top);
            }
            layer.renderRect = renderRect;
            // The centring offset is dropped and only the size is kept; onDraw uses this rect as
            // the source area of the bitmap.
            layer.renderRect.offsetTo(0, 0);
            final Bitmap bitmap = AnnotationSaver.getBitmapPool().obtainBitmap(layer.renderRect.width(), layer.renderRect.height());
            layer.page.getContext();
            layer.renderSubscription = PageRenderer.renderToBitmap(layer.pageState.document.getInternal(), layer.pageIndex,
                    bitmap, layer.backgroundColor, layer.invertColors, layer.toGrayscale,
                    layer.pageState.getRenderOptions())
                    .delay(0L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap renderedBitmap) {
                            layer.renderedBitmap = renderedBitmap;
                            layer.isRendered.set(true);
                            layer.page.invalidate();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure only the subscription is cleared; no bitmap is set, so
                            // onDraw keeps falling back or skipping this layer.
                            layer.renderSubscription = null;
                        }
                    });
        }
    }

    @Override
    protected final void onDraw(@NonNull final Canvas canvas) {
        super.onDraw(canvas);

        boolean drawnBase = false;

        final CachedBitmapLayer cachedLayer = cachedBitmapLayer;
        // The cached bitmap takes priority and is drawn at the origin, scaled by the zoom.
        if (cachedLayer.isLoaded.get() && cachedLayer.cachedBitmap != null) {
            final float scale = cachedLayer.pageState.zoomScale;
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawBitmap(cachedLayer.cachedBitmap, 0.0F, 0.0F, cachedLayer.paint);
            canvas.restore();
            drawnBase = true;
        } else {
            final PageBitmapLayer pageLayer = pageBitmapLayer;
            if (pageLayer.isRendered.get() && pageLayer.renderedBitmap != null
                    && pageLayer.renderedBitmap.getHeight() > 0) {
                final float scale = pageLayer.page.getParentView().getState().zoomScale;
                canvas.save();
                canvas.scale(scale, scale);
                // Maps the rendered area onto the page-size rect before zoom scaling, so a page
                // scaled down to fit the bounds is stretched back to full size.
                canvas.drawBitmap(pageLayer.renderedBitmap, pageLayer.renderRect,
                        pageLayer.pageState.pageSize.toRect(), pageLayer.paint);
                canvas.restore();
                drawnBase = true;
            }
        }

        // With no base bitmap drawn, tiles, annotations and drawables are all skipped for this
        // frame.
        if (!drawnBase) {
            return;
        }

        final TileLayer tiles = tileLayer;
        // -1 marks the limit as unknown; the first canvas drawn on supplies it and it is kept.
        if (tiles.maxBitmapHeight == -1) {
            tiles.maxBitmapHeight = canvas.getMaximumBitmapHeight();
        }
        if (tiles.maxBitmapWidth == -1) {
            tiles.maxBitmapWidth = canvas.getMaximumBitmapWidth();
        }
        if (tiles.isRendered.get() && tiles.tileBitmap != null) {
            // The tile was rendered at renderScale and is rescaled to the current zoom: rendered
            // at 2 and viewed at 3, scale is 1.5, and an offsetX of 100 shifts the canvas by -150.
            final float scale = tiles.pageState.zoomScale / tiles.renderScale;
            canvas.save();
            canvas.translate(-tiles.offsetX * scale, -tiles.offsetY * scale);
            canvas.scale(scale, scale);
            canvas.drawBitmap(tiles.tileBitmap, 0.0F, 0.0F, tiles.paint);
            canvas.restore();
        }

        annotationLayer.draw(canvas);

        MainThread.checkMainThread("Page drawables touched from non-main thread.");
        // The main-thread check also guards these lists, which setDrawableProviders replaces.
        for (final List<PSPDFDrawable> drawables : drawableLayer.drawablesByProvider.values()) {
            for (final PSPDFDrawable drawable : drawables) {
                drawable.draw(canvas);
            }
        }
    }

    public final GestureHandler getGestureReceiver() {
        return gestureReceiver;
    }

    @Override
    public final void recycle() {
        pageBitmapLayer.recycle();
        cachedBitmapLayer.recycle();
        tileLayer.recycle();
        annotationLayer.recycle();
        // Drawables are cleared rather than recycled; provider observers registered in
        // setDrawableProviders are not removed here.
        drawableLayer.clearDrawables();
    }

    public final void concatMatrix(@NonNull final Matrix updatedData) {
        parentView.getPdfToViewTransformation(updatedData);
    }

    @NonNull
    public final Matrix getPDFToPageViewTransformation() {
        return parentView.getPdfToViewTransformation(null);
    }

    @NonNull
    public final PageLayout getParentView() {
        return parentView;
    }

    @Override
    public final boolean performClick() {
        // Perform accessibility action click on this page view.
        touchListener.onPageTouch(null, null, null);
        // The touch listener's result is ignored; the click always reports as handled.
        return true;
    }

    /**
     * Replaces all drawables. Each provider registers the layer as an observer and supplies its
     * drawables for this page, with null treated as an empty list. Each drawable receives the
     * current transformation and this view as its callback, and the list is stored under its
     * provider. Must run on the main thread.
     */
    public final void setDrawableProviders(@NonNull List<PSPDFDrawableProvider> providers) {
        MainThread.checkMainThread("Page drawables touched from non-main thread.");
        drawableLayer.clearDrawables();
        for (final PSPDFDrawableProvider provider : providers) {
            provider.registerDrawableProviderObserver(drawableLayer);
            final List<PSPDFDrawable> retrievedDrawables = provider.getDrawablesForPage(drawableLayer.page.getContext(),
                    drawableLayer.pageState.document, drawableLayer.pageState.pageIndex);
            final List<PSPDFDrawable> drawables = retrievedDrawables != null ? retrievedDrawables
                    : Collections.<PSPDFDrawable>emptyList();
            for (final PSPDFDrawable drawable : drawables) {
                drawable.updatePDFToViewTransformation(drawableLayer.pdfToViewTransformation);
                drawable.setCallback(drawableLayer.page);
            }
            drawableLayer.drawablesByProvider.put(provider, drawables);
        }
    }

    @Override
    protected final boolean verifyDrawable(@NonNull final Drawable who) {
        MainThread.checkMainThread("Page drawables touched from non-main thread.");
        boolean isPageDrawable = false;
        // The labeled break leaves both loops at the first match.
        search:
        for (final List<PSPDFDrawable> drawables : drawableLayer.drawablesByProvider.values()) {
            for (final PSPDFDrawable drawable : drawables) {
                if (drawable == who) {
                    isPageDrawable = true;
                    break search;
                }
            }
        }
        return isPageDrawable || super.verifyDrawable(who);
    }

    @Override
    public final void onAnnotationUpdated(@NonNull final Annotation annotation) {
        annotationLayer.onAnnotationUpdated(annotation);
    }

    final class AnnotationTouchListener implements AnnotationLayer.AnnotationTouchCallback {

        @Override
        public final boolean onAnnotationTouch(@Nullable final Annotation relatedAnnotation,
                                               @Nullable final MotionEvent relatedEvent,
                                               @Nullable final PointF pagePoint) {
            boolean val = touchListener.onPageTouch(relatedEvent, pagePoint, relatedAnnotation);
            // When the touch listener did not act on the annotation touch, the following single
            // tap is swallowed instead of being sent as a plain page touch.
            consumeNextTap = !val;
            return val;
        }
    }

    final class GestureListener extends GestureAdapter {

        @Override
        public final boolean prepareTap(@NonNull final MotionEvent motionEvent) {
            return true;
        }

        @Override
        public final boolean onSingleTap(@NonNull final MotionEvent motionEvent) {
            boolean val = false;
            // Drops exactly one tap, then resets the flag.
            if (consumeNextTap) {
                consumeNextTap = false;
            } else {
                PointF tapPoint = new PointF(motionEvent.getX(), motionEvent.getY());
                // Converts the tap from view to PDF coordinates by inverting the PDF-to-page-view
                // matrix; no annotation is passed for plain page taps.
                MatrixUtils.invertMapPoint(tapPoint, getPDFToPageViewTransformation());
                val = touchListener.onPageTouch(motionEvent, tapPoint, null);
            }
            return val;
        }
    }
}
