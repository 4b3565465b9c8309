/*
 * Creates and migrates the app's SQLite schema from SQL scripts stored as raw resources. Android
 * calls onCreate for a new database and onUpgrade when the stored version is below DB_VERSION.
 * Both read a script through getSqlString, split it on ';' and execute each piece. The SqlScript
 * enum maps each version to its script, and onOpen turns on foreign-key enforcement for each
 * connection.
 */
package com.renrivik.hipstor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.atlassian.android.core.logging.Sawyer;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RenriVikOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = RenriVikOpenHelper.class.getSimpleName();

    /**
     * Raising this needs a matching SqlScript entry and upgrade script, since onUpgrade loads one
     * script per version step.
     */
    private static final int DB_VERSION = 10;
    private static final String DB_NAME = "RenriVik";
    private final Context context;

    public RenriVikOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public RenriVikOpenHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase){
        super.onOpen(sqLiteDatabase);
        // Enable foreign key constraints
        if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
            sqLiteDatabase.execSQL("PRAGMA foreign_keys=ON;");
        } else {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Statements are separated only by splitting on ';', so a semicolon inside a literal or a
        // trigger body would cut a statement in two.
        for (String sql : getSqlString(SqlScript.CREATE).split(";")) {
            if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
                sqLiteDatabase.execSQL(sql);
            } else {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, sql);
            }
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Runs every intermediate script in order; e.g. old 7 and new 10 run scripts 8, 9 and 10.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            final String script = getSqlString(version);
            for (String sql : script.split(";")) {
                try {
                    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
                        sqLiteDatabase.execSQL(sql);
                    } else {
                        SQLiteInstrumentation.execSQL(sqLiteDatabase, sql);
                    }
                } catch (SQLiteException e) {
                    // A failing statement is logged and skipped, and later statements and versions
                    // still run, so a partly applied migration raises no error.
                    Sawyer.e(TAG, e, "Failure to execute statement: %s", sql);
                }
            }
        }
    }

    private String getSqlString(final int dbVersion) {
        return getSqlString(SqlScript.forCode(dbVersion));
    }

    private String getSqlString(SqlScript script) {
        String sqlStatement = "";
        try (final InputStream inputStream = context.getResources().openRawResource(script.getRawResourceId());
             final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            final StringBuilder stringBuilder = new StringBuilder();
            String nextLine;
            while ((nextLine = reader.readLine()) != null) {
                // Each line is prefixed with a newline, so lines "A" and "B" give "\nA\nB", and
                // line breaks such as the end of a -- comment survive.
                stringBuilder.append('\n').append(nextLine);
            }

            sqlStatement = stringBuilder.toString();
        } catch (Exception e) {
            // Any failure to open or read the resource, including a null script, is logged here,
            // and the method then returns the empty string.
            Sawyer.w(TAG, e, "Unable to load SQLite Script!");
        }
        return sqlStatement;
    }

    enum SqlScript {
        CREATE(0, R.raw.create),
        UPGRADE_2(2, R.raw.upgrade_2),
        UPGRADE_3(3, R.raw.upgrade_3),
        UPGRADE_4(4, R.raw.upgrade_4),
        UPGRADE_5(5, R.raw.upgrade_5),
        UPGRADE_6(6, R.raw.upgrade_6),
        UPGRADE_7(7, R.raw.upgrade_7),
        UPGRADE_8(8, R.raw.upgrade_8),
        UPGRADE_9(9, R.raw.upgrade_9),
        UPGRADE_10(10, R.raw.upgrade_10);


        int versionCode;
        int rawResourceId;

        SqlScript(int versionCode, int rawResourceId) {
            this.versionCode = versionCode;
            this.rawResourceId = rawResourceId;
        }

        public int getVersionCode() {
            return versionCode;
        }

        int getRawResourceId() {
            return rawResourceId;
        }

        /**
         * Linear search over the entries; a code with no entry, such as 1, returns null.
         */
        static SqlScript forCode(int versionCode) {
            for (SqlScript script : SqlScript.values()) {
                if (script.getVersionCode() == versionCode) {
                    return script;
                }
            }
            return null;
        }
    }
}
