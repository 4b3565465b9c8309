/*
 * Stores auto-join entries in the autojoin table and reads them back as lists, single rows, an
 * existence flag, a count or a live stream. Inserts go through the inherited upsert, so an entry
 * that clashes on a key replaces the old row, and bulk inserts share one transaction through
 * batch. Every public method returns a cold Observable, so nothing touches the database until it
 * is subscribed, and each subscription runs its statement again.
 */
package com.renrivik.hipstor.repo;

import com.renrivik.hipstor.Db;
import com.renrivik.hipstor.model.AutoJoinData;
import com.renrivik.hipstor.model.AutoJoinPref;
import com.squareup.sqlbrite.BriteDatabase;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

public class AutoJoinDataRepository extends BaseDataRepository {

  private static final String TABLE_AUTOJOIN = "autojoin";
  private static final String DELETE_BY_GROUP_ID_AND_USER = "group_id = ? AND user_id = ?";
  private static final String DELETE_BY_JID = "jid = ?";
  private static final String SELECT_BY_USER_ID = "SELECT * FROM autojoin WHERE user_id = ? ORDER BY rowid";
  /**
   * Left-joins users and rooms on jid so the name comes from the user row when one exists, else
   * from the room row; an entry matching neither still appears, with a null name.
   */
  private static final String SELECT_AS_PREFS_BY_USER_ID = "SELECT a.jid, COALESCE(u.name, r.name) as 'name' FROM autojoin a "
      + " LEFT JOIN users u ON u.jid = a.jid LEFT JOIN rooms r ON r.jid = a.jid "
      + " WHERE user_id = ? ORDER BY a.rowid";
  private static final String SELECT_BY_JID = "SELECT * FROM autojoin WHERE jid = ?";
  private static final String SELECT_ALL = "SELECT * FROM autojoin ORDER BY rowid";
  private static final String SELECT_COUNT = "SELECT COUNT(*) FROM autojoin";
  private static final String ORDER_BY_ROWID = " ORDER BY rowid";

  /**
   * Hides the inherited db field; both refer to the same BriteDatabase passed to the constructor.
   */
  private final BriteDatabase db;

  public AutoJoinDataRepository(BriteDatabase db) {
    super(db, TABLE_AUTOJOIN);
    this.db  = db;
  }

  /**
   * Emits true after the upsert, whatever row id it returns.
   */
  public Observable<Boolean> add(final AutoJoinData item) {
    return Observable.defer(new Func0<Observable<Boolean>>() {

      @Override
      public Observable<Boolean> call() {
        addSync(item);

        return Observable.just(true);
      }
    });
  }

  private long addSync(AutoJoinData item) {
    return upsert(item.toValues());
  }

  /**
   * All upserts run inside one batch transaction; an empty collection still opens and commits it
   * and emits true.
   */
  public Observable<Boolean> add(final Collection<AutoJoinData> items) {
    return batch(Observable.defer(new Func0<Observable<Boolean>>() {
      @Override public Observable<Boolean> call() {
        for (AutoJoinData autoJoinItem : items) {
          addSync(autoJoinItem);
        }

        return Observable.just(true);
      }
    }));
  }

  public Observable<Integer> remove(String id) {
    return delete(TABLE_AUTOJOIN, DELETE_BY_JID, id);
  }

  public Observable<Integer> remove(String groupid, int userID) {
    // The user id is turned into text because delete takes only String arguments.
    return delete(TABLE_AUTOJOIN, DELETE_BY_GROUP_ID_AND_USER, groupid, Integer.toString(userID));
  }

  public Observable<AutoJoinData> get(String jid) {
   // Emits null when no row has this jid.
   return queryOneOrDefault(AutoJoinData.MAP, SELECT_BY_JID, null, jid);
  }

  public Observable<List<AutoJoinPref>> getAsPrefs(int userID) {
    return query(AutoJoinPref.MAP, SELECT_AS_PREFS_BY_USER_ID, Integer.toString(userID));
  }

  public Observable<List<AutoJoinData>> getAutoJoinForUserId(int userID) {
    return query(AutoJoinData.MAP, SELECT_BY_USER_ID, Integer.toString(userID));
  }

  public Observable<Integer> remove(String[] ids) {
    // Splits ids into groups of at most 999 and runs one IN delete per group, so 1500 ids emit two
    // counts, for 999 and 501 ids; an empty array emits nothing.
    return chunkParameters(ids).flatMap(new Func1<String[], Observable<Integer>>() {
      @Override public Observable<Integer> call(String[] bufferedParams) {
        String whereClause = Db.buildWhereInClause("jid", bufferedParams.length);
        return Observable.just(db.delete(TABLE_AUTOJOIN, whereClause, bufferedParams));
      }
    });
  }

  public Observable<List<AutoJoinData>> observe() {
    // Re-emits the full list each time the autojoin table is changed through this BriteDatabase.
    return db.createQuery(TABLE_AUTOJOIN, SELECT_ALL)
        .mapToList(AutoJoinData.MAP);
  }

  public Observable<Integer> clear() {
    // A null where clause deletes every row.
    return delete(TABLE_AUTOJOIN, null);
  }

  public Observable<Boolean> contains(String bare) {
   return queryOneOrDefault(Db.EXISTS, SELECT_BY_JID, false, bare);
  }

  public Observable<Integer> size() {
    // COUNT(*) always yields exactly one row, so the 0 default is not used.
    return queryOneOrDefault(Db.MAP_COUNT, SELECT_COUNT, 0);
  }
}
