package com.pspdfkit.bookmarks;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Completable;
import rx.functions.Action0;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class BookmarkProvider {
    public interface BookmarkListener {
        void onBookmarksChanged(List<Bookmark> bookmarks);
    }

    /** Bookmarks with a sort key come first in key order; the rest follow by page, then in the order added. */
    static final Comparator<Bookmark> ORDER = new Comparator<Bookmark>() {
        @Override
        public int compare(Bookmark a, Bookmark b) {
            if (a.getSortKey() != null || b.getSortKey() != null) {
                if (a.getSortKey() == null) return 1;
                if (b.getSortKey() == null) return -1;
                return a.getSortKey().compareTo(b.getSortKey());
            }
            int pa = a.getPage() == null ? Integer.MAX_VALUE : a.getPage();
            int pb = b.getPage() == null ? Integer.MAX_VALUE : b.getPage();
            return pa < pb ? -1 : (pa == pb ? 0 : 1);
        }
    };

    private final List<Bookmark> bookmarks = new ArrayList<>();
    private final List<BookmarkListener> listeners = new CopyOnWriteArrayList<>();
    private final File store;

    /** Keeps the bookmarks in the given JSON file (none when null). */
    public BookmarkProvider(File store) {
        this.store = store;
        if (store != null && store.exists()) {
            try (Reader reader = new FileReader(store)) {
                List<Bookmark> saved = new Gson().fromJson(reader, new TypeToken<List<Bookmark>>() { }.getType());
                if (saved != null) {
                    for (Bookmark bookmark : saved) {
                        bookmark.provider = this;
                        bookmarks.add(bookmark);
                    }
                }
            } catch (IOException | RuntimeException ignored) {
                // An unreadable store starts empty.
            }
        }
    }

    public List<Bookmark> getBookmarks() {
        synchronized (bookmarks) {
            List<Bookmark> sorted = new ArrayList<>(bookmarks);
            Collections.sort(sorted, ORDER);
            return sorted;
        }
    }

    public Completable addBookmarkAsync(final Bookmark bookmark) {
        return Completable.fromAction(new Action0() {
            @Override
            public void call() {
                synchronized (bookmarks) {
                    bookmark.provider = BookmarkProvider.this;
                    bookmarks.add(bookmark);
                }
                bookmarkChanged();
            }
        });
    }

    public boolean removeBookmark(Bookmark bookmark) {
        boolean removed;
        synchronized (bookmarks) {
            removed = bookmarks.remove(bookmark);
        }
        if (removed) {
            bookmark.provider = null;
            bookmarkChanged();
        }
        return removed;
    }

    public void addBookmarkListener(BookmarkListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeBookmarkListener(BookmarkListener listener) {
        listeners.remove(listener);
    }

    void bookmarkChanged() {
        if (store != null) {
            try (Writer writer = new FileWriter(store)) {
                synchronized (bookmarks) {
                    new Gson().toJson(bookmarks, writer);
                }
            } catch (IOException ignored) {
                // The bookmarks stay in memory.
            }
        }
        List<Bookmark> current = getBookmarks();
        for (BookmarkListener listener : listeners) listener.onBookmarksChanged(current);
    }
}
