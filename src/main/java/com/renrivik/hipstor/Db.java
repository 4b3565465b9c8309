/*
 * Static helpers for SQLite queries: one builds a parameterised IN clause, and three Func1 mappers
 * turn a query Cursor into a count, a single string or an existence flag.
 */
package com.renrivik.hipstor;

import android.database.Cursor;

import rx.functions.Func1;

public class Db {
    /**
     * Emits one placeholder per parameter, e.g. ("id", 3) gives "id IN (?,?,?)"; a count of zero
     * or less gives "id IN ()".
     */
    public static String buildWhereInClause(String columnName, int parameterCount) {
        StringBuilder inClause = new StringBuilder(columnName + " IN (");
        if (parameterCount > 0) {
            inClause.append('?');
            for (int i = 0; i < parameterCount - 1; i++) {
                inClause.append(",?");
            }
        }
        inClause.append(')');
        return inClause.toString();
    }

    public static final Func1<Cursor, Integer> MAP_COUNT = new Func1<Cursor, Integer>() {
        @Override
        public Integer call(Cursor cursor) {
            return cursor.getInt(0);
        }
    };

    public static final Func1<Cursor, String> CURSOR_SINGLE_STRING = new Func1<Cursor, String>() {
        @Override
        public String call(Cursor c) {
            return c.getString(0);
        }
    };

    public static final Func1<Cursor, Boolean> EXISTS = new Func1<Cursor, Boolean>() {
        @Override
        public Boolean call(Cursor cursor) {
            return cursor.getCount() > 0;
        }
    };
}
