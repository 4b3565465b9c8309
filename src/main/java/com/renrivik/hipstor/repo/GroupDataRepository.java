/*
 * Stores groups in the groups table keyed by id. Calling the inherited upsert on this repository
 * throws; instead add looks the id up first, then calls db.insert with replace on conflict when no
 * row is found and db.update on that id when one is.
 */
package com.renrivik.hipstor.repo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.renrivik.hipstor.model.GroupData;
import com.squareup.sqlbrite.BriteDatabase;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class GroupDataRepository extends BaseDataRepository {

  private static final String GROUP_TABLE_NAME = "groups";

  public static final String SELECT_BY_ID = "SELECT * FROM " + GROUP_TABLE_NAME + " WHERE id = ?";
  public static final String SELECT_ALL = "SELECT * FROM " + GROUP_TABLE_NAME;

  private final BriteDatabase db;

  public GroupDataRepository(BriteDatabase db) {
    super(db, GROUP_TABLE_NAME);
    this.db = db;
  }

  public Observable<Void> add(final GroupData item) {
    // The lookup emits exactly one value, the row or null, so the flatMap body runs once per
    // subscription and the write happens only when the result is subscribed.
    return get(String.valueOf(item.getId())).flatMap(new Func1<GroupData, Observable<Void>>() {
      @Override public Observable<Void> call(GroupData groupData) {
        if (groupData == null) {
          // first save if doesn't already exist
          db.insert(tableName, item.toValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        else {
          // otherwise update the existing row
          db.update(tableName, item.toValues(), "id = ?", String.valueOf(item.getId()));
        }
        // Emits a single null to signal that the write is done.
        return Observable.just(null);
      }
    });
  }

  @Override protected long upsert(ContentValues values) {
    throw new UnsupportedOperationException("Upsert should not be used on parent tables");
  }

  /**
   * Remove a group from the database given the groupId.
   *
   * @param id - the group id to remove
   */
  public Observable<Integer> remove(String id) {
    return delete(GROUP_TABLE_NAME, "id = ?", id);
  }


  public Observable<GroupData> get(String id) {
    // Emits null when no group has this id.
    return queryOneOrDefault(GroupData.MAP, SELECT_BY_ID, null, id);
  }

  public Observable<List<GroupData>> getAllGroups() {
    return query(GroupData.MAP, SELECT_ALL);
  }

  public Observable<Integer> clear() {
    return delete(GROUP_TABLE_NAME, null);
  }
}
