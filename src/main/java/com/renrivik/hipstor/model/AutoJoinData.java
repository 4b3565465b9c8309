/*
 * Holds one immutable auto-join record that ties a JID, a group and a user ID together, and
 * converts it to and from ContentValues for database use. Records are made only through Builder,
 * which can be filled field by field, read from ContentValues keyed by the COL_ constants, or
 * copied from an existing record. MAP turns the current cursor row into ContentValues and then
 * into a record along that same path. toValues writes the same three keys back, so a record
 * survives the round trip.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

public class AutoJoinData extends BaseData {
    /**
     * Initial capacity of the ContentValues built in toValues, one slot for each of its three put
     * calls.
     */
    private static final int AUTOJOIN_VALUE_COUNT = 3;

    /**
     * JID of the user for auto join
     */
    public static final String COL_JID = "jid";
    public static final String COL_GROUP = "group_id";
    public static final String COL_USER_ID = "user_id";

    private final String jid;
    private final String group;
    private final int userId;

    private AutoJoinData(Builder builder) {
        jid = builder.jid;
        group = builder.group;
        userId = builder.userId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * userID takes an int, so a null or missing user_id makes the unboxing of getAsInteger throw
     * NullPointerException; a missing jid or group just stays null.
     */
    public static Builder newBuilder(ContentValues cv) {
        return new Builder()
                .jid(cv.getAsString(COL_JID))
                .userID(cv.getAsInteger(COL_USER_ID))
                .group(cv.getAsString(COL_GROUP));
    }

    public static Builder newBuilder(AutoJoinData copy) {
        Builder builder = new Builder();
        builder.jid = copy.jid;
        builder.group = copy.group;
        builder.userId = copy.userId;
        return builder;
    }

    public String getJid() {
        return jid;
    }

    public String getGroup() {
        return group;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public ContentValues toValues() {
        ContentValues cv = new ContentValues(AUTOJOIN_VALUE_COUNT);
        cv.put(COL_JID, jid);
        cv.put(COL_GROUP, group);
        cv.put(COL_USER_ID, userId);
        return cv;
    }

    public static final Func1<Cursor, AutoJoinData> MAP =
            new Func1<Cursor, AutoJoinData>() {
                @Override
                public AutoJoinData call(Cursor cursor) {
                    // Copies every column of the cursor's current row, keyed by column name,
                    // without moving the cursor, so the caller must already have it on a row;
                    // columns other than the three COL_ keys are ignored.
                    ContentValues cv = new ContentValues(cursor.getColumnCount());
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);
                    return AutoJoinData.newBuilder(cv).build();
                }
            };

    @Override
    public String toString() {
        return "AutoJoinData{" +
                "jid=" + jid +
                ", group=" + group +
                ", userId=" + userId +
                '}';
    }

    public static final class Builder {
        private String jid;
        private String group;
        private int userId;

        private Builder() {}

        public Builder jid(String id) {
            jid = id;
            return this;
        }

        public Builder group(String group) {
            this.group = group;
            return this;
        }

        public Builder userID(int userId) {
            this.userId = userId;
            return this;
        }

        public AutoJoinData build() {
            return new AutoJoinData(this);
        }
    }
}
