package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pspdfkit.framework.jni.NativeAnnotationType;
import com.pspdfkit.framework.jni.NativeDocumentEditor;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;

import java.util.ArrayList;
import java.util.Collections;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Class for rendering bitmaps.
 */
final public class PageRenderer {
  /** Class used for safe bitmap reuse between rx chain steps. */
  final static class ReusableBitmap {
    /** Holds current bitmap. Should not be accessed directly! Use {@link #getBitmap()} instead. */
    private Bitmap bitmap;

    /** Whether this instance currently owns ("manages the lifetime of") the bitmap. */
    private final boolean ownsBitmap;

    /** Creates reusable bitmap with specified width and height. */
    public ReusableBitmap(Bitmap reuseBitmap, int width, int height) {
      // A null reuse bitmap means a pooled bitmap is acquired and owned; a caller bitmap must
      // match width and height exactly and is never released here.
      if (reuseBitmap == null) {
        this.bitmap = AnnotationSaver.getBitmapPool().obtainBitmap(width, height);
        ownsBitmap = true;
      } else if (reuseBitmap.getWidth() == width && reuseBitmap.getHeight() == height) {
        ownsBitmap = false;
        bitmap = reuseBitmap;
      } else {
        throw new IllegalArgumentException("Reusable bitmap size doesn't conform to width and height parameters!");
      }
    }

    /** Returns underlying bitmap content. */
    public Bitmap getBitmap() {
      // Only an owned bitmap becomes null, so a caller-provided bitmap never throws here.
      if (bitmap == null) {
        throw new IllegalStateException("Attempted to use recycled bitmap.");
      }
      return bitmap;
    }

    /** Recycles underlying bitmap. */
    public void recycle() {
      // Recycling a caller-provided bitmap does nothing; the caller keeps it.
      if (ownsBitmap) {
        AnnotationSaver.getBitmapPool().recycleBitmap(bitmap);
        bitmap = null;
      }
    }
  }

  // Single-element list holding the note annotation type, reused for every rendering config.
  static final ArrayList<NativeAnnotationType> noteAnnotationTypes =
      new ArrayList<NativeAnnotationType>(Collections.singletonList(NativeAnnotationType.NOTE));

  /**
   * Render page using page cache (if possible). Rendering can be canceled by unsubscribing observer of this method.
   * @param  pageIndex             Index of page to be rendered
   * @param  width                 Target width (in pixels) of requested image.
   * @param  height                Target height (in pixels) of requested image.
   * @param  backgroundColor       Color used for filling page background, transparent value means transparent fill.
   * @param  drawAnnotations       When set, annotation layer will be drawn.
   * @param  drawForms             When set, forms layer will be drawn.
   * @param  excludedAnnotationTypes  When set, this annotation types will not be drawn.
   * @return                       Observable which will return single rendered bitmap.
   */
  public static Observable<Bitmap> render(InternalDocument context, final int pageIndex, final int width,
      final int height, final int backgroundColor,
      final boolean drawAnnotations, final boolean drawForms, final ArrayList<Integer> excludedAnnotationTypes) {
    // A null reuse bitmap makes renderWithCache acquire a pooled width x height bitmap.
    return renderWithCache(10, context, pageIndex, null, width, height, backgroundColor,
        drawAnnotations, drawForms, excludedAnnotationTypes);
  }

  /**
   * Render page using page cache (if possible). Rendering can be canceled by unsubscribing observer of this method.
   * @param  pageIndex             Index of page to be rendered
   * @param  backgroundColor       Color used for filling page background, transparent value means transparent fill.
   * @param  reuseBitmap           This bitmap instance will be used for rendering (instead of creating a new one).
   * @param  drawAnnotations       When set, annotation layer will be drawn.
   * @param  drawForms             When set, forms layer will be drawn.
   * @param  excludedAnnotationTypes  When set, this annotation types will not be drawn.
   * @return                       Observable which will return single rendered bitmap.
   */
  public static Observable<Bitmap> renderToBitmap(InternalDocument context, final int pageIndex, final Bitmap reuseBitmap, final int backgroundColor,
      final boolean drawAnnotations, final boolean drawForms, final ArrayList<Integer> excludedAnnotationTypes) {
    // Width and height come from reuseBitmap, so the size check in ReusableBitmap always passes; a
    // null reuseBitmap throws here at call time, not on subscription.
    return renderWithCache(10, context, pageIndex, reuseBitmap,
        reuseBitmap.getWidth(), reuseBitmap.getHeight(), backgroundColor, drawAnnotations, drawForms, excludedAnnotationTypes);
  }

  /**
   * Render page using page cache (if possible). Rendering can be canceled by unsubscribing observer of this method.
   * This method will not render note annotations.
   * @param  pageIndex             Index of page to be rendered
   * @param  backgroundColor       Color used for filling page background, transparent value means transparent fill.
   * @param  reuseBitmap           This bitmap instance will be used for rendering (instead of creating a new one).
   * @param  drawAnnotations       When set, annotation layer will be drawn.
   * @param  drawForms             When set, forms layer will be drawn.
   * @return                       Observable which will return single rendered bitmap.
   */
  public static Observable<Bitmap> renderToBitmap(InternalDocument context, final int pageIndex, final Bitmap reuseBitmap, final int backgroundColor,
      final boolean drawAnnotations, final boolean drawForms) {
    // Passes null for excluded annotation types.
    return renderWithCache(3, context, pageIndex, reuseBitmap,
        reuseBitmap.getWidth(), reuseBitmap.getHeight(), backgroundColor, drawAnnotations, drawForms, null);
  }

  /**
   * Renders page using provided document editor instance.
   * @param editor Editor instance.
   * @param pageIndex Page index to render.
   * @param reuseBitmap Bitmap to render into. Resulting bitmap is the same instance as the reuse bitmap.
   * @param backgroundColor Background color with which canvas is cleared.
   * @param drawAnnotations Draw with annotations.
   * @param drawForms Draw forms.
   * @return Observable with resulting bitmap instance.
   */
  public static Observable<Bitmap> renderWithEditor(InternalDocument context,
      final NativeDocumentEditor editor,
      final int pageIndex, final Bitmap reuseBitmap,
      final int backgroundColor,
      final boolean drawAnnotations, final boolean drawForms) {
    // Size is read from the caller's bitmap, so rendering goes into that instance and recycle
    // never releases it.
    final int width = reuseBitmap.getWidth();
    final int height = reuseBitmap.getHeight();
    return Observable.create(new Observable.OnSubscribe<Bitmap>() {
          @Override
          public void call(final Subscriber<? super Bitmap> subscriber) {
            ReusableBitmap reusable = new ReusableBitmap(reuseBitmap, width, height);
            // Locking on the bitmap serialises renders sharing one bitmap; the checks before and
            // after the native call drop results for subscribers who have left.
            synchronized (reusable.getBitmap()) {
              if (subscriber.isUnsubscribed()) {
                reusable.recycle();
                return;
              }
              // Any alpha below 255 counts as transparent; e.g. 0x80FFFFFF has alpha 128, so the
              // bitmap is marked as having alpha.
              boolean transparentBackground = Color.alpha(backgroundColor) < 255;
              NativePageRenderingConfig config = new NativePageRenderingConfig(
                  backgroundColor, true, null,
                noteAnnotationTypes, drawForms,
                drawAnnotations, false, true,
                (byte) 0, true,
                transparentBackground, false);
              editor.render(pageIndex, reusable.getBitmap(), config);
              // Must agree with the transparency flag passed in the config.
              reusable.getBitmap().setHasAlpha(transparentBackground);
              if (subscriber.isUnsubscribed()) {
                reusable.recycle();
                return;
              }
            }
            // Emission happens outside the lock, so the next render on this bitmap may start while
            // the subscriber uses it.
            subscriber.onNext(reusable.getBitmap());
            subscriber.onCompleted();
          }
        }).subscribeOn(context.getScheduler(3));
  }

  /**
   * Render page on a thread determined by specified context.
   * Rendering can be canceled by unsubscribing observer of this method.
   * This method will return available Observable object without waiting for eventual current rendering to finish.
   * @param  context               Context determining which thread this method will use for rendering.
   * @param  pageIndex             Index of page to be rendered.
   * @param  backgroundColor       Color used for filling page background, transparent value means transparent fill.
   * @param  targetWidth           Target width (in pixels) of requested image.
   * @param  targetHeight          Target height (in pixels) of requested image.
   * @param  srcX                  Left position of page rendering area.
   * @param  srcY                  Top position of page rendering area.
   * @param  srcW                  Width of page rendering area.
   * @param  srcH                  Height of page rendering area.
   * @param  drawAnnotations       When set, annotation layer will be drawn.
   * @param  drawForms             When set, forms layer will be drawn.
   * @param  excludedAnnotationTypes  When set, this annotation types will not be drawn.
   * @return                       Observable which will return single rendered bitmap.
   */
  public static Observable<Bitmap> renderPage(final InternalDocument context,
        final int pageIndex, final int backgroundColor,
        final Bitmap reuseBitmap, final int targetWidth, final int targetHeight,
        final int srcX, final int srcY, final int srcW, final int srcH,
        final boolean drawAnnotations, final boolean drawForms, final ArrayList<Integer> excludedAnnotationTypes) {

    // Expensive native render method is called here.
    // Method isn't actually called before someone subscribes to observable.

    return Observable.create(new Observable.OnSubscribe<Bitmap>() {
          @Override
          public void call(final Subscriber<? super Bitmap> subscriber) {
            // Nothing runs until subscription; unsubscribing before or after the native call
            // returns an owned bitmap to the pool.
            ReusableBitmap reusable = new ReusableBitmap(reuseBitmap, targetWidth, targetHeight);
            // Abort rendering if no one is subscribed to via respective observable.
            if (subscriber.isUnsubscribed()) {
              reusable.recycle();
              return;
            }
            synchronized (reusable.getBitmap()) {
              Bitmap targetBitmap = reusable.getBitmap();
              // We still need to re-check after taking the lock in case we should abort processing.
              if (subscriber.isUnsubscribed()) {
                reusable.recycle();
                return;
              }

              // Note annotations are never rendered.
              boolean transparentBackground = Color.alpha(backgroundColor) < 255;
              NativePageRenderingConfig config = new NativePageRenderingConfig(
                  backgroundColor, true, excludedAnnotationTypes,
                  noteAnnotationTypes, drawForms,
                  drawAnnotations, false, true,
                  (byte) 0, true,
                  transparentBackground, false);
              // Native rendering into the target bitmap.
              try {
                context.getDocumentForPage(pageIndex).nativeDocument.renderPage(targetBitmap, srcX, srcY, srcW, srcH, config);
              } catch (RuntimeException e) {
                reusable.recycle();
                throw e;
              }
              // Update alpha channel behaviour to match background transparency.
              targetBitmap.setHasAlpha(transparentBackground);
              if (subscriber.isUnsubscribed()) {
                reusable.recycle();
                return;
              }
            }
            subscriber.onNext(reusable.getBitmap());
            subscriber.onCompleted();
          }
        }).subscribeOn(context.getScheduler(15)).single();
  }

  /** Creates a bitmap rendering using the native page cache. */
  private static Observable<Bitmap> renderWithCache(final int scheduler,
      final InternalDocument context,
      final int pageIndex,
      final Bitmap reuseBitmap,
      final int targetWidth,
      final int targetHeight,
      final int backgroundColor,
      final boolean drawAnnotations,
      final boolean drawForms, final ArrayList<Integer> excludedAnnotationTypes) {

    // Captured when the observable is built, not when subscribed, so the measured time includes
    // waiting for subscription and the scheduler.
    final long startTime = System.currentTimeMillis();

    // The page cache is looked up once when the observable is built.
    final PageCache pageCache = AnnotationSaver.getPageCache();

    return Observable.create(new Observable.OnSubscribe<Bitmap>() {
          @Override
          public void call(final Subscriber<? super Bitmap> subscriber) {
            // On success an owned pooled bitmap is emitted without being released; only
            // unsubscription returns it to the pool here.
            ReusableBitmap reusable = new ReusableBitmap(reuseBitmap, targetWidth, targetHeight);
            synchronized (reusable.getBitmap()) {

              // We still need to re-check after taking the lock in case we should abort processing.
              Bitmap targetBitmap = reusable.getBitmap();
              if (subscriber.isUnsubscribed()) {
                reusable.recycle();
                return;
              }

              // Note annotations are never rendered.
              boolean transparentBackground = Color.alpha(backgroundColor) < 255;
              NativePageRenderingConfig config = new NativePageRenderingConfig(
                  backgroundColor, true, excludedAnnotationTypes,
                  noteAnnotationTypes, drawForms,
                  drawAnnotations, false, true,
                  (byte) 0, true, transparentBackground, false);
              // Native rendering into the target bitmap, using the page cache.
              try {
                context.getDocumentForPage(pageIndex).nativeDocument.renderPageWithCache(targetBitmap, pageCache.nativeCache, PageCache.cacheKey(context.documentUid, pageIndex), config);
              } catch (RuntimeException e) {
                reusable.recycle();
                throw e;
              }
              // Update alpha channel behaviour to match background transparency.
              targetBitmap.setHasAlpha(transparentBackground);
              if (subscriber.isUnsubscribed()) {
                reusable.recycle();
                return;
              }
            }

            subscriber.onNext(reusable.getBitmap());
            subscriber.onCompleted();
          }
        }).subscribeOn(context.getScheduler(scheduler)).single().
        doOnNext(new Action1<Bitmap>() {
          @Override
          public void call(final Bitmap bitmap) {
            final long bitmapRenderTime = System.currentTimeMillis() - startTime;
            // Timing message is built but not logged.
            new StringBuilder("Page rendered in ").append(bitmapRenderTime).append(" ms [").append(scheduler).append("]");
          }
        });
  }

}
