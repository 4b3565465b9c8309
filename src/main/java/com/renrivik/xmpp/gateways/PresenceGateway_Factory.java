/*
 * Supplies PresenceGateway instances for dagger.internal.Factory from six javax.inject.Provider
 * fields fixed at construction; get() resolves all six and builds a new gateway on every call.
 */
package com.renrivik.xmpp.gateways;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.PresenceTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresenceGateway_Factory implements Factory<PresenceGateway> {
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<UserRepository> userRepoProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;

  public PresenceGateway_Factory(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    // Assertions run only when the JVM has assertions enabled; otherwise a null provider is kept
    // and fails only once get() calls it.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert userRepoProvider != null;
    this.userRepoProvider = userRepoProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
    assert presenceTrackerProvider != null;
    this.presenceTrackerProvider = presenceTrackerProvider;
    assert perfMonitorProvider != null;
    this.perfMonitorProvider = perfMonitorProvider;
  }

  @Override
  public PresenceGateway get() {
    // Each gateway built here registers itself with the event bus in its own constructor, so every
    // get() call adds another registered gateway that listens for FullyConnectedEvent.
    return new PresenceGateway(
        appProvider.get(),
        prefsProvider.get(),
        userRepoProvider.get(),
        roomRepositoryProvider.get(),
        presenceTrackerProvider.get(),
        perfMonitorProvider.get());
  }

  /**
   * Static equivalent of the constructor, returned as the Factory interface.
   */
  public static Factory<PresenceGateway> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    return new PresenceGateway_Factory(
      appProvider,
      prefsProvider,
      userRepoProvider,
      roomRepositoryProvider,
      presenceTrackerProvider,
      perfMonitorProvider);
  }
}
