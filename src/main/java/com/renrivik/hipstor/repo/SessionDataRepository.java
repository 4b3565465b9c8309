/*
 * Stores session rows that are looked up by user id and group id, and tracks which one is flagged
 * active. Writes use insert with SQLite's replace conflict rule, so adding a session whose key
 * already exists replaces the old row instead of failing. Reads, adds and updates are deferred
 * Observables; the two-key delete is the only method that runs at once.
 */
package com.renrivik.hipstor.repo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.renrivik.hipstor.model.SessionData;
import com.squareup.sqlbrite.BriteDatabase;

import rx.Observable;
import rx.functions.Func0;

public class SessionDataRepository extends BaseDataRepository  {

    public static final String SESSIONS_TABLE_NAME = "sessions";

    private static final String SET_ALL_NON_ACTIVE = "UPDATE sessions SET active = 0 WHERE active = 1";

    private static final String SELECT_ALL = "SELECT * FROM sessions";
    private static final String SELECT_ACTIVE_SESSION = "SELECT * FROM sessions WHERE active  = 1";
    private static final String SELECT_BY_GROUP_AND_USER = "SELECT * FROM sessions WHERE user_id  = ? AND group_id = ?";
    /**
     * Holds the same BriteDatabase given to the base class, for this class's own insert, update
     * and delete calls.
     */
    private final BriteDatabase db;

    public SessionDataRepository(BriteDatabase db) {
        super(db, SESSIONS_TABLE_NAME);
        this.db = db;
    }

    /**
     * CONFLICT_REPLACE deletes any row that clashes on a unique or primary key and then inserts
     * the new one; the result is the new row id, or -1 on failure.
     */
    @Override
    protected long upsert(ContentValues cv) {
        return db.insert(SESSIONS_TABLE_NAME, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Passes null as the default for the case where no row has active = 1.
     */
    public Observable<SessionData> getActiveSession() {
        return queryOneOrDefault(SessionData.MAP, SELECT_ACTIVE_SESSION, null);
    }

    /**
     * Clears the active flag on all active sessions when subscribed, and emits the number of rows
     * changed, which is 0 if none was active.
     */
    public Observable<Integer> updateAllActiveToNonActive() {
        return Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                final ContentValues contentValues = new ContentValues(1);
                contentValues.put("active", 0);
                return Observable.just(db.update(SESSIONS_TABLE_NAME, contentValues, "active = ?", new String[] { "1"}));
            }
        });
    }

    public Observable<Integer> clear() {
        return super.delete(SESSIONS_TABLE_NAME, null);
    }

    /**
     * Sessions are addressed by a user and group pair, so a single-id delete is refused outright.
     */
    protected int delete(String id) {
        throw new UnsupportedOperationException("Cannot call delete with a single id!");
    }

    /**
     * Runs immediately instead of being deferred, and returns the count of deleted rows.
     */
    protected int delete(String userId, String groupId) {
        final String where = "user_id = ? AND group_id= ?";
        return db.delete(SESSIONS_TABLE_NAME, where, userId, groupId);
    }

    public Observable<SessionData> get(String userId, String groupId) {
        return queryOneOrDefault(SessionData.MAP, SELECT_BY_GROUP_AND_USER, null, userId, groupId);
    }

    /**
     * Emits a single null item once the upsert has run, so subscribers learn only that the write
     * finished.
     */
    public Observable<Void> add(final SessionData item) {
        return Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                upsert(item.toValues());
                return Observable.just(null);
            }
        });
    }


}
