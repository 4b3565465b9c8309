/*
 * Holds an immutable pairing of a JID with a name, built directly or by MAP from the current row
 * of a cursor that has jid and name columns.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

public class AutoJoinPref {

    private static final String COL_JID = "jid";
    private static final String COL_NAME = "name";

    public final String jid;
    public final String name;

    public AutoJoinPref(String jid, String name) {
        this.jid = jid;
        this.name = name;
    }

    private AutoJoinPref(ContentValues cv) {
        this(cv.getAsString(COL_JID), cv.getAsString(COL_NAME));
    }

    public static final Func1<Cursor, AutoJoinPref> MAP =
            new Func1<Cursor, AutoJoinPref>() {
                @Override
                public AutoJoinPref call(Cursor cursor) {
                    // Copies the current row's columns by name; other columns are ignored, and a
                    // missing jid or name stays null.
                    ContentValues cv = new ContentValues(cursor.getColumnCount());
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);
                    return new AutoJoinPref(cv);
                }
            };
}
