// Stand-in for com.newrelic.agent.android.instrumentation.SQLiteInstrumentation (monitoring SDK,
// not served): runs the statement on the database, untimed.
package com.newrelic.agent.android.instrumentation;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SQLiteInstrumentation {
    private SQLiteInstrumentation() {
    }

    public static void execSQL(SQLiteDatabase database, String sql) throws SQLException {
        database.execSQL(sql);
    }
}
