/*
 * Keeps a fragment's bookmark operations pointed at whichever document the fragment currently
 * shows, and passes bookmark-change callbacks on to one optional external listener. It registers
 * itself with the fragment as a document listener. When a document loads, it moves its own
 * subscription from the old document's bookmark provider to the new one. Reads, additions and
 * removals go to that provider, and with no document they return empty results or do nothing.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.bookmarks.BookmarkProvider;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PSPDFFragment;

import java.util.Collections;
import java.util.List;

/** Helper class used internally to keep state of bookmarks. */
public final class BookmarkController
    implements BookmarkProvider.BookmarkListener, BookmarkManager, DocumentListener {
  private final PSPDFFragment fragment;
  /**
   * Holds one listener at a time: setBookmarkListener replaces it, clearBookmarkListener empties
   * it, and while it is null, change callbacks are dropped.
   */
  private BookmarkProvider.BookmarkListener listener; // external listener
  private PSPDFDocument document;

  /**
   * If the fragment has no document yet, the provider subscription is made later in
   * onDocumentLoaded.
   */
  public BookmarkController(PSPDFFragment fragment) {
    this.fragment = fragment;
    this.document = fragment.getDocument();
    this.fragment.registerDocumentListener(this);
    if (document != null) {
      document.getBookmarkProvider().addBookmarkListener(this);
    }
  }

  @Override
  public final List<Bookmark> getBookmarks() {
    return document == null ? Collections.<Bookmark>emptyList() : document.getBookmarkProvider().getBookmarks();
  }

  @Override
  public final void addCurrentPageBookmark() {
    final int currentPage = fragment.getPage();
    // A negative page index counts as no valid page, so nothing is added.
    if (document != null && currentPage >= 0) {
      Bookmark bookmark = new Bookmark(currentPage);
      // Subscribing starts the asynchronous add; its result is not observed here.
      document.getBookmarkProvider().addBookmarkAsync(bookmark).subscribe();
    }
  }

  @Override
  public final void setSortKey(Bookmark bookmark, int newSortKey) {
    // Changes only the given bookmark object; no provider call is made here.
    bookmark.setSortKey(newSortKey);
  }

  @Override
  public final void renameBookmark(Bookmark bookmark, String newName) {
    // As with setSortKey, only the bookmark object itself is changed.
    bookmark.setName(newName);
  }

  @Override
  public final void goToBookmark(Bookmark bookmark) {
    // Bookmarks without a page are ignored, so nothing scrolls.
    if (bookmark.getPage() != null) {
      fragment.setPage(bookmark.getPage().intValue(), true);
    }
  }

  @Override
  public final boolean removeBookmark(Bookmark bookmark) {
    if (document != null) {
      return document.getBookmarkProvider().removeBookmark(bookmark);
    } else {
      return false;
    }
  }

  @Override
  public final boolean hasBookmarkOnCurrentPage() {
    // Reads the document from the fragment rather than from the tracked field. Returns true only
    // when a document and a valid page exist and no bookmark has the current page; for example, on
    // page 3 with a bookmark on page 3, the loop returns false.
    final PSPDFDocument document = fragment.getDocument();
    final int currentPage = fragment.getPage();

    if (document == null || currentPage < 0) {
      return false;
    }

    for (Bookmark bookmark : getBookmarks()) {
      if (bookmark.getPage() != null && bookmark.getPage().intValue() == currentPage) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final void setBookmarkListener(BookmarkProvider.BookmarkListener bookmarkListener) {
    this.listener = bookmarkListener;
  }

  @Override
  public final void clearBookmarkListener() {
    this.listener = null;
  }

  @Override
  public final void onBookmarksChanged(List<Bookmark> bookmarks) {
    if (listener != null) {
      listener.onBookmarksChanged(bookmarks);
    }
  }

  // Listen forever for new document loaded events.
  @Override
  public final void onDocumentLoaded(PSPDFDocument document) {
    // Detaching from the previous provider first stops its change callbacks from reaching the
    // listener after the switch.
    if (this.document != null) {
      this.document.getBookmarkProvider().removeBookmarkListener(this);
    }
    document.getBookmarkProvider().addBookmarkListener(this);
    this.document = document;
  }

  // These callbacks are unused, but need to be here to conform to the interface.
  @Override
  public final void onDocumentLoadFailed(Throwable throwable) {}

  @Override
  public final boolean onDocumentSave(PSPDFDocument document, DocumentSaveOptions saveOptions) {
    return true;
  }

  @Override
  public final void onDocumentSaved(PSPDFDocument document) {}

  @Override
  public final void onDocumentSaveFailed(Throwable throwable) {}

  @Override
  public final void onPageChanged(PSPDFDocument document, int pageIndex) {}

  @Override
  public final boolean onPageClick(
      PSPDFDocument document,
      int pageIndex,
      MotionEvent event,
      PointF pagePosition,
      Annotation clickedAnnotation) { return false; }

  @Override
  public final void onDocumentZoomed(PSPDFDocument document, int pageIndex, float scale) {}

  @Override
  public final boolean onDocumentClick() { return false; }
}
