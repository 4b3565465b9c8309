/*
 * Opens one reactive database over the given SQLiteOpenHelper and hands that same instance to each
 * data repository, so they all share one connection and its change notifications. Callers reach
 * the repositories through the accessors. cleanupState runs an asynchronous fix-up of message
 * state, and clear empties every repository synchronously in a fixed order.
 */
package com.renrivik.hipstor;

import android.database.sqlite.SQLiteOpenHelper;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.hipstor.repo.AutoJoinDataRepository;
import com.renrivik.hipstor.repo.EmoticonDataRepository;
import com.renrivik.hipstor.repo.GroupDataRepository;
import com.renrivik.hipstor.repo.MessageDataRepository;
import com.renrivik.hipstor.repo.RoomDataRepository;
import com.renrivik.hipstor.repo.SessionDataRepository;
import com.renrivik.hipstor.repo.UserDataRepository;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import rx.Scheduler;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class Hipstor {

    private static final String TAG = Hipstor.class.getSimpleName();
    private final BriteDatabase db;

    private final MessageDataRepository messages;
    private final RoomDataRepository rooms;
    private final UserDataRepository users;
    private final GroupDataRepository groups;
    private final AutoJoinDataRepository autojoin;
    private final EmoticonDataRepository emoticons;
    private final SessionDataRepository sessions;

    public Hipstor(SQLiteOpenHelper sql) {
        // SqlBrite wraps the helper, and Schedulers.io() is the scheduler on which this database's
        // query observables emit.
        db = SqlBrite.create().wrapDatabaseHelper(sql, Schedulers.io());

        messages = new MessageDataRepository(db);
        rooms = new RoomDataRepository(db);
        users = new UserDataRepository(db);
        groups = new GroupDataRepository(db);
        autojoin = new AutoJoinDataRepository(db);
        emoticons = new EmoticonDataRepository(db);
        sessions = new SessionDataRepository(db);
    }

    public void cleanupState(Scheduler scheduler) {
        // The Subscription is not kept, so the work cannot be cancelled. It runs on the caller's
        // scheduler, logs the updated row count on success and reports any error through
        // Sawyer.wtf instead of throwing.
        messages.failUnconfirmedMessages()
                .subscribeOn(scheduler)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer numRows) {
                        Sawyer.d(TAG, "Successfully cleaned up db state. Updated %d rows.", numRows);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Sawyer.wtf(TAG, throwable, "Failed to clean up db state.");
                    }
                });
    }

    public MessageDataRepository messages() {
        return this.messages;
    }

    public RoomDataRepository rooms() {
        return this.rooms;
    }

    public void clear() {
        // Blocks the calling thread until each clear completes, one after another in this order.
        // last() rethrows a stream error and throws if a clear emits no item, which stops the
        // clears that follow.
        rooms.clear().toBlocking().last();
        messages.clear().toBlocking().last();
        autojoin.clear().toBlocking().last();
        emoticons.clear().toBlocking().last();
        sessions.clear().toBlocking().last();
        groups.clear().toBlocking().last();
        users.clear().toBlocking().last();
    }

    public UserDataRepository users() {
        return this.users;
    }

    public GroupDataRepository groups() {
        return this.groups;
    }

    public AutoJoinDataRepository autojoin() {
        return this.autojoin;
    }

    public EmoticonDataRepository emoticons() {
        return this.emoticons;
    }

    /**
     * Turns statement and query logging of the shared BriteDatabase on or off.
     */
    public void setLogging(final boolean doLog) {
        db.setLoggingEnabled(doLog);
    }

    public SessionDataRepository sessions() {
        return sessions;
    }

}
