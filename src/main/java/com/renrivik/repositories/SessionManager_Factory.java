/*
 * Builds SessionManager instances for Dagger by pulling one dependency from each of four providers
 * on every call. The constructor only stores the providers and resolves nothing. Each get() call
 * asks every provider again, so the manager it builds gets whatever scoping those providers apply.
 * The static create method does the same as calling the constructor.
 */
package com.renrivik.repositories;

import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.model.SessionDataMapper;
import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionManager_Factory implements Factory<SessionManager> {
  private final Provider<SessionRepository> sessionRepoProvider;

  private final Provider<SimpleCrypto> cryptoProvider;

  private final Provider<SessionDataMapper> sessionDataMapperProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  public SessionManager_Factory(
      Provider<SessionRepository> sessionRepoProvider,
      Provider<SimpleCrypto> cryptoProvider,
      Provider<SessionDataMapper> sessionDataMapperProvider,
      Provider<RenriVikPrefs> prefsProvider) {
    // Null providers are caught here only when the JVM runs with assertions enabled; otherwise a
    // null shows up later as a NullPointerException inside get().
    assert sessionRepoProvider != null;
    this.sessionRepoProvider = sessionRepoProvider;
    assert cryptoProvider != null;
    this.cryptoProvider = cryptoProvider;
    assert sessionDataMapperProvider != null;
    this.sessionDataMapperProvider = sessionDataMapperProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SessionManager get() {
    // Argument order must match the SessionManager constructor: repository, crypto, mapper, prefs.
    return new SessionManager(
        sessionRepoProvider.get(),
        cryptoProvider.get(),
        sessionDataMapperProvider.get(),
        prefsProvider.get());
  }

  public static Factory<SessionManager> create(
      Provider<SessionRepository> sessionRepoProvider,
      Provider<SimpleCrypto> cryptoProvider,
      Provider<SessionDataMapper> sessionDataMapperProvider,
      Provider<RenriVikPrefs> prefsProvider) {
    return new SessionManager_Factory(
        sessionRepoProvider, cryptoProvider, sessionDataMapperProvider, prefsProvider);
  }
}
