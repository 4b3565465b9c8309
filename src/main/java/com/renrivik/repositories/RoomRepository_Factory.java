package com.renrivik.repositories;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.hipstor.Hipstor;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory. It uses the three-argument constructor, so the repository always gets
 * Schedulers.io().
 */
public final class RoomRepository_Factory implements Factory<RoomRepository> {
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<Hipstor> cacheProvider;

  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;

  public RoomRepository_Factory(
      Provider<RenriVikApplication> appProvider,
      Provider<Hipstor> cacheProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    // These checks run only with assertions enabled. Otherwise a null provider surfaces on the
    // first get().
    assert appProvider != null;
    this.appProvider = appProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
    assert perfMonitorProvider != null;
    this.perfMonitorProvider = perfMonitorProvider;
  }

  @Override
  public RoomRepository get() {
    // Each call creates a new RoomRepository from the current provider values.
    return new RoomRepository(
        appProvider.get(), cacheProvider.get(), perfMonitorProvider.get());
  }

  public static Factory<RoomRepository> create(
      Provider<RenriVikApplication> appProvider,
      Provider<Hipstor> cacheProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    return new RoomRepository_Factory(appProvider, cacheProvider, perfMonitorProvider);
  }
}
