/*
 * Holds one native page cache that rendered pages are stored in under keys built from a document
 * id and page index. The size starts at 15728640 and can be changed at runtime. Removal methods
 * return lazy Completables, so nothing is removed until they are subscribed.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.jni.NativePageCache;

import java.util.Locale;

import rx.Completable;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public final class PageCache {

  /** Current cache size. */
  private int cacheSize = 15728640;

  /** Direct access to native page cache. */
  public NativePageCache nativeCache = NativePageCache.create(cacheSize);

  /** Sets new cache size. */
  public final synchronized void setCacheSize(final int targetCacheSize) {
    // The synchronized setter keeps the field and the native size updated together when called
    // from several threads.
    cacheSize = targetCacheSize;
    nativeCache.setSize(cacheSize);
  }

  /** Remove a page from the cache. */
  public final Completable removePage(final String documentUid, final int page) {
    return Completable
        .fromAction(new Action0() {
          @Override
          public void call() {
            // No scheduler is attached here, so a single-page removal runs on the subscriber's
            // thread, unlike removePages.
            nativeCache.remove(PageCache.cacheKey(documentUid, page));
          }
        });
  }

  /** Remove all pages of a document from the cache. */
  public final Completable removePages(final String documentUid, final int pageCount) {
    Completable completable = Completable
        .fromAction(new Action0() {
          @Override
          public void call() {
            // Keys for pages 0 to pageCount-1 are removed; a pageCount of zero or less removes
            // nothing.
            for (int page = 0; page < pageCount; page++) {
              nativeCache.remove(PageCache.cacheKey(documentUid, page));
            }
          }
        });
    AnnotationSaver.ensureInitialized();
    return completable.subscribeOn(Schedulers.computation());
  }

  public static String cacheKey(String documentUid, int page) {
    // Example: cacheKey("abc", 3) gives "d[abc]p[3]_"; %d uses the default locale, and removal
    // only hits entries stored under an identical key.
    return String.format(Locale.getDefault(), "d[%s]p[%d]_", documentUid, page);
  }

}
