/*
 * Supplies FileUrlResolver instances to dependency injection. The constructor only stores four
 * providers. Each get() asks every provider for its current value and passes the four values to
 * the FileUrlResolver constructor in this order: feature manager, API, session manager,
 * preferences. So the resolver receives whatever the providers yield at get() time, not at
 * construction. create() is a static shortcut to the constructor.
 */
package com.renrivik.net;

import com.renrivik.FeatureManager;
import com.renrivik.api.HttpApi;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory. Every get() builds a new FileUrlResolver; the component caches it.
 */
public final class FileUrlResolver_Factory implements Factory<FileUrlResolver> {
  private final Provider<FeatureManager> featureManagerProvider;

  private final Provider<HttpApi> apiProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  public FileUrlResolver_Factory(
      Provider<FeatureManager> featureManagerProvider,
      Provider<HttpApi> apiProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<RenriVikPrefs> prefsProvider) {
    // These asserts check only when assertions are enabled; otherwise a null provider is stored
    // and throws NullPointerException on the first get().
    assert featureManagerProvider != null;
    this.featureManagerProvider = featureManagerProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public FileUrlResolver get() {
    return new FileUrlResolver(
        featureManagerProvider.get(), apiProvider.get(), sessionManagerProvider.get(), prefsProvider.get());
  }

  public static Factory<FileUrlResolver> create(
      Provider<FeatureManager> featureManagerProvider,
      Provider<HttpApi> apiProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<RenriVikPrefs> prefsProvider) {
    return new FileUrlResolver_Factory(featureManagerProvider, apiProvider, sessionManagerProvider, prefsProvider);
  }
}
