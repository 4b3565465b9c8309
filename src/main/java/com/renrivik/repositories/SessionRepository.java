/*
 * Wraps the session table of the Hipstor cache, converting between RenriVikSession and its stored
 * form through SessionDataMapper in both directions. Every method returns an Observable built from
 * cache calls, so the work is tied to the streams the cache hands back. setActiveSession first
 * clears the active flag on all rows, then inserts the session marked active, and passes that
 * chain through the cache's batch call.
 */
package com.renrivik.repositories;

import com.renrivik.hipstor.Hipstor;
import com.renrivik.model.RenriVikSession;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.pref.RenriVikPrefs;

import rx.Observable;
import rx.functions.Func1;

public class SessionRepository {

  /**
   * Stored but not read by any method in this class.
   */
  private final RenriVikPrefs prefs;
  private final Hipstor cache;
  private final SessionDataMapper dataMapper;

  public SessionRepository(Hipstor cache, RenriVikPrefs prefs, SessionDataMapper sessionDataMapper) {
    this.prefs = prefs;
    this.cache = cache;
    dataMapper = sessionDataMapper;
  }

  public Observable<Void> add(RenriVikSession session) {
    return cache.sessions().add(dataMapper.toData(session));
  }

  /**
   * Both ids are turned into strings because the cache's session lookup takes string keys.
   */
  public Observable<RenriVikSession> getSession(int userId, int groupId) {
    return cache.sessions().get(String.valueOf(userId), String.valueOf(groupId))
        .map(dataMapper.MAP_FROM_DATA);
  }

  public Observable<Integer> clear() {
    return cache.sessions().clear();
  }

  public Observable<RenriVikSession> getActiveSession() {
    return cache.sessions().getActiveSession().map(dataMapper.MAP_FROM_DATA);
  }

  public Observable<RenriVikSession> setActiveSession(final RenriVikSession session) {
    // Builds a copy with the active flag set, leaving the caller's session untouched; this copy is
    // both stored and emitted.
    final RenriVikSession activeSession = RenriVikSession.newBuilder(session)
        .isActive(true)
        .build();

    // Order matters here: clearing the flag on every row before adding leaves the new session as
    // the only active row, while adding first would clear the new row too. The count of changed
    // rows is ignored.
    final Observable<RenriVikSession> batch = cache.sessions().updateAllActiveToNonActive()
        .flatMap(new Func1<Integer, Observable<Void>>() {
          @Override
          public Observable<Void> call(Integer changed) {
            return add(activeSession);
          }
        })
        .flatMap(new Func1<Void, Observable<RenriVikSession>>() {
          @Override
          public Observable<RenriVikSession> call(Void aVoid) {
            return Observable.just(activeSession);
          }
        });
    return cache.sessions().batch(batch);
  }
}
