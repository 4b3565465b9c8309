package com.pspdfkit.framework;

import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.bookmarks.BookmarkProvider;

import java.util.List;

/** Manages bookmarks of the document shown in a fragment. */
public interface BookmarkManager {
    /** Returns the list of all bookmarks currently known to this fragment. */
    List<Bookmark> getBookmarks();

    /** Adds a bookmark on the currently visible page. */
    void addCurrentPageBookmark();

    /** Sets the sort key for a bookmark. */
    void setSortKey(Bookmark bookmark, int newSortKey);

    /** Renames a bookmark. */
    void renameBookmark(Bookmark bookmark, String newName);

    /** Scrolls the document to the given bookmark. */
    void goToBookmark(Bookmark bookmark);

    /** Removes a bookmark. */
    boolean removeBookmark(Bookmark bookmark);

    /**
     * Returns {@code true} if a document is loaded, the current page is valid and no bookmark
     * exists yet for the current page.
     */
    boolean hasBookmarkOnCurrentPage();

    /**
     * Sets a listener to react to bookmarks being added/changed/removed.
     *
     * <p>Note that there can be at most one active listener. Setting a second listener will cause
     * the first listener to be replaced.
     */
    void setBookmarkListener(BookmarkProvider.BookmarkListener bookmarkListener);

    /** Clears the active listener. */
    void clearBookmarkListener();
}
