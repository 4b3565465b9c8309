/*
 * Persists MessageData through the inherited upsert and reads it back by id, mid, context jid or
 * body text. Reads built on the base helpers run once per subscription, while observe and
 * observeChatLog use BriteDatabase.createQuery to re-run their SELECT whenever the messages table
 * changes through this database. Several queries pick one row by ordering on micros_epoch with
 * LIMIT 1, so first and latest mean earliest and newest by that column.
 */
package com.renrivik.hipstor.repo;

import android.content.ContentValues;
import android.database.Cursor;

import com.renrivik.hipstor.Db;
import com.renrivik.hipstor.model.MessageData;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.QueryObservable;
import com.squareup.sqlbrite.SqlBrite;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

public class MessageDataRepository extends BaseDataRepository {

  private static final String CHAT_LOG_TABLE_NAME = "chat_log";
  private static final String STATUS_IS_UNCONFIRMED = "status == 3";

  private static final String SELECT_FIRST_MID = "SELECT mid FROM " + CHAT_LOG_TABLE_NAME + " WHERE context_jid = ? AND mid IS NOT NULL ORDER BY micros_epoch ASC LIMIT 1";
  private static final String SELECT_LATEST_MID = "SELECT mid FROM " + CHAT_LOG_TABLE_NAME + " WHERE context_jid = ? AND mid IS NOT NULL ORDER BY micros_epoch DESC LIMIT 1";
  private static final String SELECT_LATEST_MESSAGE = "SELECT * FROM " + CHAT_LOG_TABLE_NAME + " WHERE context_jid = ? AND mid IS NOT NULL ORDER BY micros_epoch DESC LIMIT 1";
  private static final String SELECT_ALL = "SELECT * FROM " + CHAT_LOG_TABLE_NAME;

  private static final String SELECT_BY_CACHE_ID = SELECT_ALL + " WHERE id = ?";
  private static final String SELECT_BY_MID = "SELECT * FROM messages WHERE mid = ?";
  private static final String SELECT_UNMATCHED_EDITS = "SELECT * FROM messages WHERE status = 2";
  private static final String SELECT_BY_CONTEXT_JID = SELECT_ALL + " WHERE context_jid = ? ORDER BY micros_epoch ASC";
  /**
   * Picks the newest row in one context, from one sender and older than a given time, whose body
   * matches the pattern.
   */
  private static final String SELECT_EDIT_MATCH = SELECT_ALL + " WHERE context_jid = ? AND from_jid = ? AND micros_epoch < ? AND body LIKE ? ORDER BY micros_epoch DESC LIMIT 1";

  private final BriteDatabase db;

  public MessageDataRepository(BriteDatabase db) {
    // The base table name is messages, so upsert inserts into that table.
    super(db, "messages");
    this.db = db;
  }

  public Observable<Boolean> add(final MessageData item) {
    return Observable.defer(new Func0<Observable<Boolean>>() {

      @Override
      public Observable<Boolean> call() {
        upsert(item.toValues());

        return Observable.just(true);
      }
    });
  }

  /**
   * All upserts share one batch transaction, so an exception part way leaves none of them
   * committed.
   */
  public Observable<Boolean> add(final Collection<MessageData> items) {
    return batch(Observable.defer(new Func0<Observable<Boolean>>() {
      @Override public Observable<Boolean> call() {
        for (MessageData item : items) {
          upsert(item.toValues());
        }

        return Observable.just(true);
      }
    }));
  }

  public Observable<Integer> remove(String id) {
   return delete("messages", "id = ?", id);
  }


  public Observable<MessageData> get(String jid) {
    return queryOneOrDefault(MessageData.CURSOR_MAP, SELECT_BY_CACHE_ID, null, jid);
  }

  /**
   * Find a message by it's message id
   *
   * @param mid - the unique message id
   */
  public Observable<MessageData> getByMid(String mid) {
    // Emits null when no row carries this mid.
    return queryOneOrDefault(MessageData.CURSOR_MAP, SELECT_BY_MID, null, mid);
  }

  public Observable<List<MessageData>> observe() {
    return db.createQuery("messages", SELECT_ALL)
        .mapToList(MessageData.CURSOR_MAP);
  }

  public Observable<List<MessageData>> observe(String contextJid) {
    return observeByContextJid(contextJid)
        .mapToList(MessageData.CURSOR_MAP);
  }

  public Observable<List<MessageData>> observe(String contextJid, int sampleInMilliSeconds) {
    return observeByContextJid(contextJid)
        .debounce(sampleInMilliSeconds, TimeUnit.MILLISECONDS)
        .map(MessageData.QUERY_MAP);
  }

  private QueryObservable observeByContextJid(String contextJid) {
    return db.createQuery("messages", SELECT_BY_CONTEXT_JID, contextJid);
  }

  public Observable<Integer> clear() {
    return delete("messages", null);
  }

  public Observable<Integer> clear(String contextJid) {
    return delete("messages", "context_jid = ?", contextJid);
  }

  /**
  * Find the latest mid in a given contextJid
  *
  * A mid should be returned if there are any messages, otherwise we'll return null
  *
  * @param contextJid - the context jid
  */
  public Observable<String> latestMid(String contextJid) {
    // Rows without a mid are skipped; with mids a, b and c at micros 1, 2 and 3 this emits c, and
    // firstMid emits a.
    return queryOneOrDefault(Db.CURSOR_SINGLE_STRING, SELECT_LATEST_MID, null, contextJid);
  }

  public Observable<String> firstMid(String contextJid) {
    return queryOneOrDefault(Db.CURSOR_SINGLE_STRING, SELECT_FIRST_MID, null, contextJid);
  }

  public Observable<MessageData> getByBody(String contextJid, String userJid, long before, String expected) {
    // Wraps expected in % so the body only has to contain it; SQLite's LIKE ignores ASCII case by
    // default, and before is bound as a string.
    return queryOneOrDefault(MessageData.CURSOR_MAP, SELECT_EDIT_MATCH, null,
        contextJid, userJid, String.valueOf(before), "%" + expected + "%");
  }

  public Observable<List<MessageData>> getUnmatchedEdits() {
    return query(MessageData.CURSOR_MAP, SELECT_UNMATCHED_EDITS);
  }

  public Observable<MessageData> latest(String contextJid) {
    return queryOneOrDefault(MessageData.CURSOR_MAP, SELECT_LATEST_MESSAGE, null, contextJid);
  }


  public Observable<Cursor> observeChatLog(String contextJid) {
    // Each change emits a newly run Cursor that nothing here closes, so the subscriber owns every
    // one and must close it.
    return db.createQuery("messages", SELECT_BY_CONTEXT_JID, contextJid).
        map(new Func1<SqlBrite.Query, Cursor>() {
          @Override public Cursor call(SqlBrite.Query query) {
            return query.run();
          }
        });
  }

  /**
   * Moves any message records that have an unconfirmed status to the failed status
   */
  public Observable<Integer> failUnconfirmedMessages() {
    return Observable.defer(new Func0<Observable<Integer>>() {
      @Override
      public Observable<Integer> call() {

        ContentValues value = new ContentValues();
        // Rows whose status is 3 are set to 0; the emitted value is the number of rows changed,
        // and the update runs again on each subscription.
        value.put("status", 0);

        return Observable.just(db.update("messages", value, STATUS_IS_UNCONFIRMED, new String[]{}));
      }
    });
  }
}
