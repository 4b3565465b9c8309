/*
 * Holds one immutable emoticon record made of its group ID, path, shortcut, width and height, with
 * conversions to and from ContentValues keyed by the private COL_ names. Records are made only
 * through Builder, whether filled by hand, read from ContentValues, or copied from another record
 * so that single fields can be changed before build. MAP reads a cursor row into ContentValues and
 * feeds it to the ContentValues builder. toValues writes the same five keys, so toValues followed
 * by newBuilder(cv).build() gives back equal field values.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

public class EmoticonData extends BaseData {

    private static final String COL_GROUP_ID = "group_id";
    private static final String COL_PATH = "path";
    private static final String COL_SHORTCUT = "shortcut";
    private static final String COL_WIDTH = "width";
    private static final String COL_HEIGHT = "height";

    /**
     * Initial capacity for toValues, one slot per column it writes.
     */
    private static final int EMOTICON_DATA_VALUE_COUNT = 5;

    private final int groupId;
    private final String path;
    private final String shortcut;
    private final int width;
    private final int height;

    private EmoticonData(Builder builder) {
        groupId = builder.groupId;
        path = builder.path;
        shortcut = builder.shortcut;
        width = builder.width;
        height = builder.height;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The three integer columns go through getAsInteger into int setters, so if any of them is
     * null or absent, unboxing throws NullPointerException; path and shortcut may stay null.
     */
    public static Builder newBuilder(ContentValues cv) {
        return new Builder()
                .groupId(cv.getAsInteger(COL_GROUP_ID))
                .path(cv.getAsString(COL_PATH))
                .shortcut(cv.getAsString(COL_SHORTCUT))
                .width(cv.getAsInteger(COL_WIDTH))
                .height(cv.getAsInteger(COL_HEIGHT));
    }

    /**
     * Copies all five fields so a caller can change just one, e.g. newBuilder(e).width(32).build()
     * keeps e's group ID, path, shortcut and height and only sets the width to 32.
     */
    public static Builder newBuilder(EmoticonData other) {
        return new Builder()
                .groupId(other.groupId)
                .path(other.path)
                .shortcut(other.shortcut)
                .width(other.width)
                .height(other.height);
    }

    public int getGroupId() {
        return groupId;
    }

    public String getPath() {
        return path;
    }

    public String getShortcut() {
        return shortcut;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public ContentValues toValues() {
        ContentValues cv = new ContentValues(EMOTICON_DATA_VALUE_COUNT);
        cv.put(COL_GROUP_ID, groupId);
        cv.put(COL_PATH, path);
        cv.put(COL_SHORTCUT, shortcut);
        cv.put(COL_WIDTH, width);
        cv.put(COL_HEIGHT, height);
        return cv;
    }

    public static final Func1<Cursor, EmoticonData> MAP =
            new Func1<Cursor, EmoticonData>() {
                @Override
                public EmoticonData call(Cursor cursor) {
                    // cursorRowToContentValues stores non-blob columns as strings, so newBuilder's
                    // getAsInteger calls turn group_id, width and height back into numbers; the
                    // cursor must already be on a row.
                    ContentValues cv = new ContentValues(cursor.getColumnCount());
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);
                    return EmoticonData.newBuilder(cv).build();
                }
            };

    @Override
    public String toString() {
        return "EmoticonData{" +
                ", groupId=" + groupId +
                ", path='" + path + '\'' +
                ", shortcut='" + shortcut + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    public static class Builder {
        private int groupId;
        private String path;
        private String shortcut;
        private int width;
        private int height;

        private Builder() {}

        public Builder groupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder shortcut(String shortcut) {
            this.shortcut = shortcut;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public EmoticonData build() {
            return new EmoticonData(this);
        }
    }
}
