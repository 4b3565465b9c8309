/*
 * Dagger factory that builds an UnreadTracker from an AppStateManager and a
 * RenriVikNotificationManager, taking both from their providers on every get() call.
 */
package com.renrivik.services;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UnreadTracker_Factory implements Factory<UnreadTracker> {
  private final Provider<AppStateManager> appStateProvider;
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  public UnreadTracker_Factory(Provider<AppStateManager> appStateProvider, Provider<RenriVikNotificationManager> notificationManagerProvider) {  
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public UnreadTracker get() {  
    // Each call builds a new UnreadTracker. The second argument is a RenriVikNotificationManager,
    // a different type from the Android NotificationManager used elsewhere in this package.
    return new UnreadTracker(appStateProvider.get(), notificationManagerProvider.get());
  }

  public static Factory<UnreadTracker> create(Provider<AppStateManager> appStateProvider, Provider<RenriVikNotificationManager> notificationManagerProvider) {  
    return new UnreadTracker_Factory(appStateProvider, notificationManagerProvider);
  }
}
