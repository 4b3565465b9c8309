/*
 * Holds one immutable group record made of a numeric ID, a name, and two version strings kept with
 * the group for its roster and its emoticons. Records are made through Builder, which can be
 * filled by hand, read from ContentValues by the COL_ column names, or copied from another record.
 * MAP converts the current cursor row into ContentValues and then into a record along that same
 * path. toValues writes the four columns back, and only COL_ID is public for other code to
 * reference.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

public class GroupData extends BaseData {
    /**
     * Group id
     */
    public static final String COL_ID = "id";

    /**
     * Group name
     */
    private static final String COL_NAME = "name";

    /**
     * Roster version id, custom field of group data to keep roster version ID.
     */
    private static final String COL_ROSTER_VERSION = "roster_version";

    /**
     * Like the roster version, a string stored with the group; it is written and read under this
     * key but never compared or interpreted here.
     */
    private static final String COL_EMOTICON_VERSION = "emoticon_version";

    private final int id;
    private final String name;
    private final String rosterVersion;
    private final String emoticonVersion;

    private GroupData(Builder builder) {
        id = builder.id;
        name = builder.name;
        rosterVersion = builder.rosterVersion;
        emoticonVersion = builder.emoticonVersion;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * id goes through getAsInteger into an int setter, so a null or missing id makes unboxing
     * throw NullPointerException; name and both versions may stay null.
     */
    public static Builder newBuilder(ContentValues cv) {
        return new Builder()
                .id(cv.getAsInteger(COL_ID))
                .name(cv.getAsString(COL_NAME))
                .rosterVersion(cv.getAsString(COL_ROSTER_VERSION))
                .emoticonVersion(cv.getAsString(COL_EMOTICON_VERSION));
    }

    /**
     * Sets the builder's fields directly instead of through its setters, which gives the same
     * result; a later setter call replaces one field, e.g. newBuilder(g).id(7).build() keeps g's
     * name and versions but has ID 7.
     */
    public static Builder newBuilder(GroupData copy) {
        Builder builder = new Builder();
        builder.id = copy.id;
        builder.name = copy.name;
        builder.rosterVersion = copy.rosterVersion;
        builder.emoticonVersion = copy.emoticonVersion;
        return builder;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRosterVersion() {
        return rosterVersion;
    }

    public String getEmoticonVersion() {
        return emoticonVersion;
    }

    @Override
    public ContentValues toValues() {
        ContentValues cv = new ContentValues(2);
        cv.put(COL_ID, id);
        cv.put(COL_NAME, name);
        cv.put(COL_ROSTER_VERSION, rosterVersion);
        cv.put(COL_EMOTICON_VERSION, emoticonVersion);
        return cv;
    }

    public static final Func1<Cursor, GroupData> MAP =
            new Func1<Cursor, GroupData>() {
                @Override
                public GroupData call(Cursor c) {
                    // Reads every column of the cursor's current row by name without moving the
                    // cursor; the id arrives as a string and getAsInteger converts it back to a
                    // number.
                    ContentValues cv = new ContentValues(c.getColumnCount());
                    DatabaseUtils.cursorRowToContentValues(c, cv);
                    return GroupData.newBuilder(cv).build();
                }
            };

    @Override
    public String toString() {
        return "GroupData{" +
                "id=" + id +
                ", name=" + name +
                ", rosterVersion=" + rosterVersion +
                ", emoticonVersion=" + emoticonVersion +
                '}';
    }

    public static final class Builder {
        private int id;
        private String name;
        private String rosterVersion;
        private String emoticonVersion;

        private Builder() {}

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder rosterVersion(String version) {
            rosterVersion = version;
            return this;
        }

        public Builder emoticonVersion(String version) {
            emoticonVersion = version;
            return this;
        }

        public GroupData build() {
            return new GroupData(this);
        }
    }
}
