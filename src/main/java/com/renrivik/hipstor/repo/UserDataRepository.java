/*
 * Reads and writes the users table and returns RxJava 1 Observables built on the base repository
 * helpers. Single and batch adds share addSync, which upserts the values from UserData.toValues().
 * Lookups by sets of jids or ids split their arguments with chunkParameters and run one IN-clause
 * select per array, emitting one list per array instead of one merged list. observe, watch and
 * getVersions emit again whenever the users table changes through the same BriteDatabase, while
 * the one-row getters pass null, false or 0 as the default for no match.
 */
package com.renrivik.hipstor.repo;

import com.renrivik.hipstor.Db;
import com.renrivik.hipstor.model.UserData;
import com.renrivik.hipstor.model.VersionIDPair;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

public class UserDataRepository extends BaseDataRepository {
    private static final String SELECT_ALL = "SELECT * FROM users";
    private static final String SELECT_BY_EMAIL = SELECT_ALL + " WHERE email = ?";
    private static final String SELECT_BY_ID = SELECT_ALL + " WHERE id = ?";
    private static final String SELECT_BY_JID = SELECT_ALL + " WHERE jid = ?";
    /**
     * COLLATE NOCASE makes SQLite ignore ASCII letter case in this comparison, so a search for
     * Alice also finds alice.
     */
    private static final String SELECT_BY_MENTION_NAME = SELECT_ALL
            + " WHERE mention_name = ? COLLATE NOCASE";
    private static final String SELECT_BY_NAME = SELECT_ALL + " WHERE name = ?";
    private static final String SELECT_COUNT = "SELECT COUNT(*) FROM users";
    /**
     * Rows whose version is null are left out, so getVersions lists only users that carry a
     * version.
     */
    private static final String SELECT_VERSIONS = "SELECT id, version FROM users WHERE version IS NOT NULL";
    private final BriteDatabase db;

    public UserDataRepository(BriteDatabase db) {
        super(db, "users");
        this.db = db;
    }

    /**
     * Emits true after the upsert; the row id that addSync returns is discarded.
     */
    public Observable<Boolean> add(final UserData item) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                addSync(item);
                return Observable.just(true);
            }
        });
    }

    /**
     * Both add methods use this, so single and batch adds build rows the same way; it returns
     * upsert's long result unchanged.
     */
    private long addSync(UserData item) {
        return upsert(item.toValues());
    }

    /**
     * The loop runs as one deferred unit passed to batch. The emitted count is items.size(),
     * whatever the upserts return, so an empty collection runs no upsert and emits 0.
     */
    public Observable<Integer> add(final Collection<UserData> items) {
        return batch(Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                for (UserData user : items) {
                    addSync(user);
                }
                return Observable.just(items.size());
            }
        }));
    }

    public Observable<Integer> remove(String id) {
        return delete("users", "id = ?", id);
    }

    /**
     * Empty input emits 0 without running a query. Otherwise one deleted-row count is emitted for
     * each array from chunkParameters, so a caller must add them to get the total.
     */
    public Observable<Integer> remove(final String[] ids) {
        return ids.length == 0 ? Observable.just(0) : chunkParameters(ids).flatMap(new Func1<String[], Observable<Integer>>() {
            @Override
            public Observable<Integer> call(final String[] bufferedIds) {
                return Observable.defer(new Func0<Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call() {
                        final String whereInClause = Db.buildWhereInClause("id", bufferedIds.length);
                        return Observable.just(db.delete("users", whereInClause, bufferedIds));
                    }
                });
            }
        });
    }

    public Observable<Integer> removeByJid(String bareJid) {
        return delete("users", "jid = ?", bareJid);
    }

    public Observable<UserData> get(String id) {
        return queryOneOrDefault(UserData.MAP, SELECT_BY_ID, null, id);
    }

    public Observable<List<UserData>> getAll() {
        return query(UserData.MAP, SELECT_ALL);
    }

    /**
     * flatMap emits a separate list for each array of jids, so a caller that takes only the first
     * emission sees only the users from the first select.
     */
    public Observable<List<UserData>> getByJid(String[] bareJids) {
        return chunkParameters(bareJids).flatMap(new Func1<String[], Observable<List<UserData>>>() {
            @Override
            public Observable<List<UserData>> call(final String[] bufferedParams) {
                final String whereInClause =  Db.buildWhereInClause("jid", bufferedParams.length);
                final String sql = SELECT_ALL + " WHERE " + whereInClause;
                return query(UserData.MAP, sql, bufferedParams);
            }
        });
    }



    public Observable<UserData> getByJid(String bare) {
        return queryOneOrDefault(UserData.MAP, SELECT_BY_JID, null, bare);
    }

    /**
     * The Integer ids are turned into strings before chunking because the IN clause binds String
     * arguments. As with getByJid(String[]), one list is emitted for each array.
     */
    public Observable<List<UserData>> getById(Observable<Integer> ids) {
        return chunkParameters(ids.map(new Func1<Integer, String>() {
            @Override
            public String call(Integer integer) {
                return integer.toString();
            }
        })).flatMap(new Func1<String[], Observable<List<UserData>>>() {
            @Override
            public Observable<List<UserData>> call(final String[] bufferedParams) {
                final String whereInClause =  Db.buildWhereInClause("id", bufferedParams.length);
                final String sql = SELECT_ALL + " WHERE " + whereInClause;
                return query(UserData.MAP, sql, bufferedParams);
            }
        });
    }



    public Observable<UserData> getByMentionName(String mentionName) {
        return queryOneOrDefault(UserData.MAP, SELECT_BY_MENTION_NAME, null, mentionName);
    }

    public Observable<UserData> getByName(String name) {
        return queryOneOrDefault(UserData.MAP, SELECT_BY_NAME, null, name);
    }

    public Observable<List<UserData>> observe() {
        return db.createQuery("users", SELECT_ALL).mapToList(UserData.MAP);
    }

    /**
     * Emits the raw SqlBrite query instead of mapped users and leaves the mapping to the caller.
     */
    public Observable<SqlBrite.Query> watch() {
        return db.createQuery("users", SELECT_ALL);
    }

    /**
     * A null where clause matches every row in users.
     */
    public Observable<Integer> clear() {
        return delete("users", null);
    }

    /**
     * Reuses the by-jid select with the Db.EXISTS mapper and passes false as the default, so a jid
     * with no row reports false.
     */
    public Observable<Boolean> contains(String bare) {
        return queryOneOrDefault(Db.EXISTS, SELECT_BY_JID, false, bare);
    }

    public Observable<UserData> getByEmail(String email) {
        return queryOneOrDefault(UserData.MAP, SELECT_BY_EMAIL, null, email);
    }

    /**
     * Passes 0 as the default when the count query yields no row.
     */
    public Observable<Integer> size() {
        return queryOneOrDefault(Db.MAP_COUNT, SELECT_COUNT, 0);
    }

    public Observable<List<VersionIDPair>> getVersions() {
        return db.createQuery("users", SELECT_VERSIONS).mapToList(VersionIDPair.MAP);
    }
}
