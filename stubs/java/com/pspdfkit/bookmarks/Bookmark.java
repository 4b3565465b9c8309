package com.pspdfkit.bookmarks;

import java.util.UUID;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class Bookmark {
    private final String uuid;
    private final Integer page;
    private String name;
    private Integer sortKey;
    transient BookmarkProvider provider;

    public Bookmark(int page) {
        this(UUID.randomUUID().toString(), page, null, null);
    }

    Bookmark(String uuid, Integer page, String name, Integer sortKey) {
        this.uuid = uuid;
        this.page = page;
        this.name = name;
        this.sortKey = sortKey;
    }

    public String getUuid() {
        return uuid;
    }

    public Integer getPage() {
        return page;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        if (provider != null) provider.bookmarkChanged();
    }

    public Integer getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
        if (provider != null) provider.bookmarkChanged();
    }
}
