/*
 * Keeps emoticon rows in the emoticons table, written with the inherited upsert and read by group
 * id or by shortcut. Shortcut lookups apply LOWER to both sides, so reads ignore ASCII case while
 * removeByShortcut matches the stored text exactly.
 */
package com.renrivik.hipstor.repo;

import com.renrivik.hipstor.Db;
import com.renrivik.hipstor.model.EmoticonData;
import com.squareup.sqlbrite.BriteDatabase;

import java.util.Collection;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;

public class EmoticonDataRepository extends BaseDataRepository {

  private static final String EMOTICON_TABLE_NAME = "emoticons";

  private static final String SELECT_ALL = "SELECT * FROM " + EMOTICON_TABLE_NAME;

  private static final String SELECT_BY_GROUP_ID = SELECT_ALL + " WHERE group_id = ?";
  private static final String SELECT_BY_SHORTCUT = SELECT_ALL + " WHERE LOWER(shortcut) = LOWER(?)";

  private final BriteDatabase db;

  public EmoticonDataRepository(BriteDatabase db) {
    super(db, EMOTICON_TABLE_NAME);
    this.db = db;
  }

  public Observable<EmoticonData> add(final EmoticonData item) {
    return Observable.defer(new Func0<Observable<EmoticonData>>() {

      @Override
      public Observable<EmoticonData> call() {
        addSync(item);
        // Emits the same item it was given, not a reloaded row.
        return Observable.just(item);
      }
    });
  }

  public Observable<Integer> add(final Collection<EmoticonData> items) {
    return batch(Observable.defer(new Func0<Observable<Integer>>() {
      @Override public Observable<Integer> call() {
        for (EmoticonData item : items) {
          addSync(item);
        }

        // Emits the size of the input collection, not a count of rows written.
        return Observable.just(items.size());
      }
    }));
  }

  private long addSync(EmoticonData item) {
    return upsert(item.toValues());
  }

  public Observable<Integer> remove(int id) {
   // Deletes every row whose group_id matches, not just one.
   return delete(EMOTICON_TABLE_NAME, "group_id = ?", String.valueOf(id));
  }

  public Observable<Integer> removeByShortcut(String shortcutId) {
    return delete(EMOTICON_TABLE_NAME, "shortcut = ?", shortcutId);
  }


  public Observable<EmoticonData> get(int id) {
    // With several rows sharing a group_id and no ORDER BY, SQLite decides which row comes first;
    // no match emits null.
    return queryOneOrDefault(EmoticonData.MAP, SELECT_BY_GROUP_ID, null, String.valueOf(id));
  }

  public Observable<EmoticonData> getByShortcut(String shortcut) {
    // A search for 'Smile' finds a row stored as 'smile'; no match emits null.
    return queryOneOrDefault(EmoticonData.MAP, SELECT_BY_SHORTCUT, null, shortcut);
  }

  public Observable<Boolean> contains(String shortcut) {
    return queryOneOrDefault(Db.EXISTS, SELECT_BY_SHORTCUT, false, shortcut);
  }

  public Observable<List<EmoticonData>> observe() {
    // Re-emits the full list whenever emoticons changes through this BriteDatabase.
    return db.createQuery(EMOTICON_TABLE_NAME, SELECT_ALL)
             .mapToList(EmoticonData.MAP);
  }

  public Observable<Integer> clear() {
    return delete(EMOTICON_TABLE_NAME, null);
  }
}
