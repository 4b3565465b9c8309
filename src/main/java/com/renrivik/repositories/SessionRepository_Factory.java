/*
 * Creates SessionRepository for Dagger from three providers. It resolves the cache, prefs and
 * mapper on every get() call rather than at construction. create() does the same as calling the
 * constructor.
 */
package com.renrivik.repositories;

import com.renrivik.hipstor.Hipstor;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionRepository_Factory implements Factory<SessionRepository> {
  private final Provider<Hipstor> cacheProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<SessionDataMapper> sessionDataMapperProvider;

  public SessionRepository_Factory(
      Provider<Hipstor> cacheProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<SessionDataMapper> sessionDataMapperProvider) {
    // These checks run only with assertions enabled; without them, a null provider fails at the
    // first get() instead.
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert sessionDataMapperProvider != null;
    this.sessionDataMapperProvider = sessionDataMapperProvider;
  }

  @Override
  public SessionRepository get() {
    // Argument order follows the SessionRepository constructor: cache, then prefs, then mapper.
    return new SessionRepository(
        cacheProvider.get(), prefsProvider.get(), sessionDataMapperProvider.get());
  }

  public static Factory<SessionRepository> create(
      Provider<Hipstor> cacheProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<SessionDataMapper> sessionDataMapperProvider) {
    return new SessionRepository_Factory(cacheProvider, prefsProvider, sessionDataMapperProvider);
  }
}
