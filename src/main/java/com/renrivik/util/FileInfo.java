/*
 * Holds a uri picked for sharing, with a name and size read once in the constructor. For file uris
 * they come from the file system, and for other schemes from the content provider's openable
 * columns. Equality and hash use the uri and the size.
 */
package com.renrivik.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * A file picked for sharing: its uri, with the name and size read once from the file or its
 * content provider.
 */
public class FileInfo {

    private final Uri uri;
    private final boolean canShowPreview;
    /**
     * Starts as the uri's last path segment and is replaced only by a non-null display name from
     * the provider.
     */
    private String name;
    private long size;

    public FileInfo(Uri uri, Context context, boolean canShowPreview) {
        this.uri = uri;
        this.canShowPreview = canShowPreview;
        this.name = uri.getLastPathSegment();
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            // File.length() gives 0 for a file that does not exist; the name stays the last path
            // segment.
            size = file.length();
        } else {
            // A null cursor or an empty result leaves the fallback name and a size of 0.
            Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.isNull(0) ? name : cursor.getString(0);
                        // A null size column gives 0.
                        size = cursor.isNull(1) ? 0 : cursor.getLong(1);
                    }
                } finally {
                    // Closed in the finally block even if reading a column throws.
                    cursor.close();
                }
            }
        }
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public boolean getCanShowPreview() {
        return canShowPreview;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileInfo that = (FileInfo) o;
        // The name is not compared, so two infos that differ only in name are equal.
        return size == that.size && canShowPreview == that.canShowPreview && uri.equals(that.uri);
    }

    @Override
    public int hashCode() {
        // Uses uri and size, both part of equals, so equal objects hash alike; the long is folded
        // by xor of its high and low 32 bits.
        return 31 * uri.hashCode() + (int) (size ^ (size >>> 32));
    }

    @Override
    public String toString() {
        return "FileInfo{uri=" + uri + ", name='" + name + "', size=" + size + '}';
    }
}
