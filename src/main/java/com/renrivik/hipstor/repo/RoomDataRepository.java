/*
 * Reads and writes the rooms table through the base repository helpers and returns RxJava 1
 * Observables. Writes are wrapped in Observable.defer, so nothing touches the database until
 * something subscribes, and each subscription repeats the work. Multi-id deletes and lookups split
 * their arguments with chunkParameters and build one IN clause per array with
 * Db.buildWhereInClause. observe, watch and getVersions use SqlBrite's createQuery on the rooms
 * table, so they emit again whenever that table changes through the same BriteDatabase, while get,
 * getAll and size use the base query helpers.
 */
package com.renrivik.hipstor.repo;

import com.renrivik.hipstor.Db;
import com.renrivik.hipstor.model.RoomData;
import com.renrivik.hipstor.model.VersionIDPair;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

public class RoomDataRepository extends BaseDataRepository {
    public static final String SELECT_ALL = "SELECT * FROM rooms";
    public static final String SELECT_BY_ID = "SELECT * FROM rooms WHERE id = ?";
    public static final String SELECT_BY_JID = "SELECT * FROM rooms WHERE jid = ?";
    public static final String SELECT_BY_NAME = "SELECT * FROM rooms WHERE name = ?";
    public static final String SELECT_COUNT = "SELECT COUNT(*) FROM rooms";
    /**
     * Rows whose version is null are left out, so getVersions lists only rooms that carry a
     * version.
     */
    private static final String SELECT_VERSIONS = "SELECT id, version FROM rooms WHERE version IS NOT NULL";

    public RoomDataRepository(BriteDatabase db) {
        super(db, "rooms");
    }

    /**
     * Upserts one room built from item.toValues() and then emits true; the value returned by
     * upsert is discarded.
     */
    public Observable<Boolean> add(final RoomData item) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                upsert(item.toValues());
                return Observable.just(true);
            }
        });
    }

    /**
     * The whole loop is one deferred unit handed to batch. The emitted count is items.size(), not
     * anything the upserts return, so three rooms yield 3, and an empty collection runs no upsert
     * and yields 0.
     */
    public Observable<Integer> add(final Collection<RoomData> items) {
        return batch(Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                for (RoomData item : items) {
                    upsert(item.toValues());
                }
                return Observable.just(items.size());
            }
        }));
    }

    public Observable<Integer> remove(final String[] ids) {
        // An empty array returns 0 without running a query. Otherwise flatMap emits one
        // deleted-row count for each array that chunkParameters produces, so a caller wanting the
        // total must add them, e.g. two arrays deleting 5 and 2 rows emit 5 and 2.
        return ids.length == 0 ? Observable.just(0) : chunkParameters(ids).flatMap(new Func1<String[], Observable<Integer>>() {
            @Override
            public Observable<Integer> call(final String[] bufferedParams) {
                return Observable.defer(new Func0<Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call() {
                        final String whereInClause = Db.buildWhereInClause("id", bufferedParams.length);
                        return Observable.just(db.delete("rooms", whereInClause, bufferedParams));
                    }
                });
            }
        });
    }

    /**
     * The int id is turned into a string because the selection argument is passed as a String.
     */
    public Observable<Integer> remove(int id) {
        return delete("rooms", "id = ?", Integer.toString(id));
    }

    public Observable<Integer> remove(String jid) {
        return delete("rooms", "jid = ?", jid);
    }

    public Observable<RoomData> get(String id) {
        return queryOneOrDefault(RoomData.MAP, SELECT_BY_ID, null, id);
    }

    public Observable<RoomData> getByJid(String bare) {
        return queryOneOrDefault(RoomData.MAP, SELECT_BY_JID, null, bare);
    }

    /**
     * concatMap keeps each array's results in order, and flatMapIterable plus toList merge them,
     * so one list is emitted only after every select has finished.
     */
    public Observable<List<RoomData>> getByJid(String[] bareJids) {
        // Like remove(String[]), these jids are chunked. One select runs per chunk and the rows are
        // gathered into a single list.
        return chunkParameters(bareJids).concatMap(new Func1<String[], Observable<List<RoomData>>>() {
            @Override
            public Observable<List<RoomData>> call(String[] bufferedParams) {
                // The clause is sized to bufferedParams.length, so each jid binds to exactly one
                // placeholder instead of being placed into the SQL text.
                String sql = "SELECT * FROM rooms WHERE " + Db.buildWhereInClause("jid", bufferedParams.length);
                return query(RoomData.MAP, sql, bufferedParams);
            }
        }).flatMapIterable(new Func1<List<RoomData>, Iterable<RoomData>>() {
            @Override
            public Iterable<RoomData> call(List<RoomData> rooms) {
                return rooms;
            }
        }).toList();
    }

    public Observable<RoomData> getByName(String name) {
        return queryOneOrDefault(RoomData.MAP, SELECT_BY_NAME, null, name);
    }

    /**
     * Passes 0 as the default when the count query yields no row.
     */
    public Observable<Integer> size() {
        return queryOneOrDefault(Db.MAP_COUNT, SELECT_COUNT, 0);
    }

    /**
     * Re-runs the select and emits the full mapped room list each time the rooms table changes.
     */
    public Observable<List<RoomData>> observe() {
        return db.createQuery("rooms", SELECT_ALL).mapToList(RoomData.MAP);
    }

    public Observable<List<RoomData>> getAll() {
        return query(RoomData.MAP, SELECT_ALL);
    }

    /**
     * A null where clause matches every row in rooms.
     */
    public Observable<Integer> clear() {
        return delete("rooms", null);
    }

    public Observable<List<VersionIDPair>> getVersions() {
        return db.createQuery("rooms", SELECT_VERSIONS).mapToList(VersionIDPair.MAP);
    }

    /**
     * Emits the raw SqlBrite query instead of mapped rows and leaves the mapping to the caller.
     */
    public Observable<SqlBrite.Query> watch() {
        return db.createQuery("rooms", SELECT_ALL);
    }
}
