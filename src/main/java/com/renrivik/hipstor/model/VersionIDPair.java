/*
 * Pairs a user id with its version string, read from any row that carries UserData's id and
 * version columns. Instances sort by id alone, and the version string plays no part in ordering.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.Locale;

import rx.functions.Func1;

public class VersionIDPair implements Comparable<VersionIDPair>
{
    public int id;
    public String version;

    public static final Func1<Cursor, VersionIDPair> MAP = new Func1<Cursor, VersionIDPair>()
    {
        @Override
        public VersionIDPair call(Cursor cursor)
        {
            ContentValues cv = new ContentValues(cursor.getColumnCount());
            DatabaseUtils.cursorRowToContentValues(cursor, cv);
            // Only the id and version columns are read. The id must be present because
            // getAsInteger's result is unboxed into an int.
            return new VersionIDPair(cv.getAsInteger(UserData.COL_ID), cv.getAsString(UserData.COL_VERSION));
        }
    };

    public VersionIDPair(int id, String version)
    {
        this.version = version;
        this.id = id;
    }

    @Override
    public int compareTo(VersionIDPair another)
    {
        // Orders pairs by ascending id. For example, 3 compared with 7 gives -4, so 3 sorts first.
        return id - another.id;
    }

    @Override
    public String toString()
    {
        // Formats as id, colon, version; id 42 with version "a" prints "42:a". The digits follow
        // the default locale.
        return String.format(Locale.getDefault(), "%d:%s", id, version);
    }
}
