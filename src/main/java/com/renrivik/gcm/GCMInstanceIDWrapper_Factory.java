/*
 * Builds a GCMInstanceIDWrapper from the application and preferences providers; get() constructs a
 * fresh wrapper on every call, and create is a static shortcut for the constructor.
 */
package com.renrivik.gcm;

import com.renrivik.RenriVikApplication;
import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GCMInstanceIDWrapper_Factory implements Factory<GCMInstanceIDWrapper> {
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  public GCMInstanceIDWrapper_Factory(
      Provider<RenriVikApplication> appProvider, Provider<RenriVikPrefs> prefsProvider) {
    assert appProvider != null;
    this.appProvider = appProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public GCMInstanceIDWrapper get() {
    // Both providers are resolved on each call, application first and then preferences, and
    // nothing is cached here.
    return new GCMInstanceIDWrapper(appProvider.get(), prefsProvider.get());
  }

  public static Factory<GCMInstanceIDWrapper> create(
      Provider<RenriVikApplication> appProvider, Provider<RenriVikPrefs> prefsProvider) {
    return new GCMInstanceIDWrapper_Factory(appProvider, prefsProvider);
  }
}
