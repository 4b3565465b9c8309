/*
 * Builds HttpApi objects through Dagger's Factory interface. The constructor keeps one Provider
 * for each HttpApi constructor argument. Each get() call takes a value from every provider and
 * passes them, in the same order, to a new HttpApi. create() is a static shortcut that wraps the
 * five providers in a factory.
 */
package com.renrivik.api;

import com.renrivik.RenriVikApplication;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.http.model.auth.Scopes;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HttpApi_Factory implements Factory<HttpApi> {
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<SimpleCrypto> cryptoProvider;
  private final Provider<Scopes> scopesProvider;
  
  public HttpApi_Factory(
      Provider<RenriVikPrefs> prefsProvider, 
      Provider<SessionManager> sessionManagerProvider, 
      Provider<RenriVikApplication> appProvider,
      Provider<SimpleCrypto> cryptoProvider,
      Provider<Scopes> scopesProvider) {  
    // These null checks run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored as is and only fails later, inside get().
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert cryptoProvider != null;
    this.cryptoProvider = cryptoProvider;
    assert scopesProvider != null;
    this.scopesProvider = scopesProvider;
  }

  @Override
  public HttpApi get() {  
    // A new HttpApi is built on every call, so the factory itself caches nothing. The argument
    // order must match the HttpApi constructor.
    return new HttpApi(
        prefsProvider.get(), 
        sessionManagerProvider.get(), 
        appProvider.get(), 
        cryptoProvider.get(),
        scopesProvider.get());
  }

  public static Factory<HttpApi> create(
      Provider<RenriVikPrefs> prefsProvider, 
      Provider<SessionManager> sessionManagerProvider, 
      Provider<RenriVikApplication> appProvider,
      Provider<SimpleCrypto> cryptoProvider,
      Provider<Scopes> scopesProvider) {  
    return new HttpApi_Factory(prefsProvider, sessionManagerProvider, appProvider, cryptoProvider, scopesProvider);
  }
}
