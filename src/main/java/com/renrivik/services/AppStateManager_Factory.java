/*
 * Builds AppStateManager instances from three providers, asking each provider for a value on every
 * get(). Each get() therefore constructs a new manager, which registers itself on the event bus.
 * create() is a static shortcut to the same constructor.
 */
package com.renrivik.services;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppStateManager_Factory implements Factory<AppStateManager> {
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;

  public AppStateManager_Factory(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    // These asserts only run when JVM assertions are enabled; otherwise a null provider passes
    // here and fails later in get().
    assert appProvider != null;
    this.appProvider = appProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert perfMonitorProvider != null;
    this.perfMonitorProvider = perfMonitorProvider;
  }

  @Override
  public AppStateManager get() {
    return new AppStateManager(
        appProvider.get(), prefsProvider.get(), perfMonitorProvider.get());
  }

  public static Factory<AppStateManager> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    return new AppStateManager_Factory(appProvider, prefsProvider, perfMonitorProvider);
  }
}
