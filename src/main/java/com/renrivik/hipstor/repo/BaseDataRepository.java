/*
 * Gives each repository shared helpers over one BriteDatabase and a table name fixed at
 * construction: an insert-or-replace write, single-row, list and delete queries, a transaction
 * wrapper for bulk writes, and a splitter that keeps IN clauses within SQLite's bound-parameter
 * limit. The query, delete and batch helpers are built on Observable.defer, so their SQL runs on
 * subscription and again on every resubscription.
 */
package com.renrivik.hipstor.repo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.sqlbrite.BriteDatabase;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Lightweight wrapper over {@link BriteDatabase} to avoid boilerplate.
 */
public abstract class BaseDataRepository {

  /**
   * SQLite's default cap on host parameters in one statement; chunkParameters buffers to this
   * size.
   */
  private static final int SQLITE_MAX_VARIABLE_NUMBER = 999;

  protected final BriteDatabase db;
  protected final String tableName;

  public BaseDataRepository(BriteDatabase db, String tableName) {
    this.db = db;
    this.tableName = tableName;
  }

  protected long upsert(ContentValues values) {
    // On a key conflict SQLite deletes the clashing row and inserts the new one; the new row id is
    // returned.
    return db.insert(tableName, values, SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Lets the deferred opener and the completion and error callbacks share the transaction started
   * on subscription.
   */
  private static class TransactionHolder {
    BriteDatabase.Transaction transaction;
  }

  public <T> Observable<T> batch(final Observable<T> batch) {
    final TransactionHolder holder = new TransactionHolder();
    return Observable.defer(new Func0<Observable<T>>() {
          @Override public Observable<T> call() {
            // Opening the transaction here rather than when batch is called ties it to the
            // subscription, so the writes inside the wrapped Observable run within it.
            holder.transaction = db.newTransaction();
            return batch;
          }
        }) //
        .doOnCompleted(new Action0() {
          @Override public void call() {
            // Success is marked only on completion; the error path ends the transaction without
            // it, which rolls back every write in the batch.
            holder.transaction.markSuccessful();
            holder.transaction.end();
          }
        }) //
        .doOnError(new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            holder.transaction.end();
          }
        })
        // Items wait for the commit, so a caller that takes only the first still ends the transaction.
        .toList()
        .flatMapIterable(items -> items);
  }

  public Observable<String[]> chunkParameters(String[] parameters) {
    return chunkParameters(Observable.from(parameters));
  }

  public Observable<String[]> chunkParameters(List<String> parameters) {
    return chunkParameters(Observable.from(parameters));
  }

  public Observable<String[]> chunkParameters(final Observable<String> parameters) {
    // Buffer emits full lists of 999 and then the remainder, so 2000 values become 999, 999 and 2;
    // an empty source emits no array.
    return parameters.buffer(SQLITE_MAX_VARIABLE_NUMBER)
        .map(new Func1<List<String>, String[]>() {
          @Override public String[] call(List<String> bufferedParams) {
            return bufferedParams.toArray(new String[bufferedParams.size()]);
          }
        });
  }

  protected <T> Observable<T> queryOneOrDefault(final Func1<Cursor, T> mapper, final String query,
      final T defaultValue, final String... args) {
    return Observable.defer(new Func0<Observable<T>>() {
      @Override public Observable<T> call() {
        Cursor cursor = db.query(query, args);
        try {
          // The cursor is closed in finally right after mapping, so the mapper must copy what it
          // needs and not keep the cursor.
          if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            return Observable.just(mapper.call(cursor));
          }
          else {
            return Observable.just(defaultValue);
          }
        }
        finally {
          cursor.close();
        }
      }
    });
  }

  protected <T> Observable<List<T>> query(final Func1<Cursor, T> mapper, final String query, final String... args) {

    return Observable.defer(new Func0<Observable<List<T>>>() {
      @Override public Observable<List<T>> call() {
        Cursor cursor = db.query(query, args);
        // The list is sized to the row count; moveToNext starts before the first row, so an empty
        // result gives an empty list.
        List<T> items = new ArrayList<T>(cursor.getCount());
        try {
          while (cursor.moveToNext()) {
            items.add(mapper.call(cursor));
          }
        }
        finally {
          cursor.close();
        }

        return Observable.just(items);
      }

    });
  }

  protected Observable<Integer> delete(final String tableName, final String whereClause, final String... args) {
    return Observable.defer(new Func0<Observable<Integer>>() {
      @Override public Observable<Integer> call() {

        // A null where clause deletes all rows; the emitted count is the number of rows removed.
        return Observable.just(db.delete(tableName, whereClause, args));
      }
    });
  }
}
