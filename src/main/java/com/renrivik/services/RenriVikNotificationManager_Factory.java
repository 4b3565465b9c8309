/*
 * Dagger factory that builds a RenriVikNotificationManager from five providers. Each get asks
 * every provider for its current value and constructs a new manager, whose constructor registers
 * it on the event bus, so every call yields a separately registered instance.
 */
package com.renrivik.services;

import android.app.NotificationManager;
import android.content.Context;

import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.WearableConnectionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RenriVikNotificationManager_Factory implements Factory<RenriVikNotificationManager> {
  private final Provider<NotificationManager> notificationManagerProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<AvatarProvider> avatarProvider;

  private final Provider<Context> contextProvider;

  private final Provider<WearableConnectionManager> wearableConnectionManagerProvider;

  public RenriVikNotificationManager_Factory(
      Provider<NotificationManager> notificationManagerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<Context> contextProvider,
      Provider<WearableConnectionManager> wearableConnectionManagerProvider) {
    // These asserts reject null providers only when assertions are enabled; otherwise a null
    // provider fails later in get.
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert avatarProvider != null;
    this.avatarProvider = avatarProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert wearableConnectionManagerProvider != null;
    this.wearableConnectionManagerProvider = wearableConnectionManagerProvider;
  }

  @Override  public RenriVikNotificationManager get() {  
    return new RenriVikNotificationManager(notificationManagerProvider.get(), prefsProvider.get(), avatarProvider.get(), contextProvider.get(), wearableConnectionManagerProvider.get());  }

  /**
   * Static entry point that only calls the constructor; the provider order must match the
   * constructor's parameters.
   */
  public static Factory<RenriVikNotificationManager> create(
      Provider<NotificationManager> notificationManagerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<Context> contextProvider,
      Provider<WearableConnectionManager> wearableConnectionManagerProvider) {  
    return new RenriVikNotificationManager_Factory(notificationManagerProvider, prefsProvider, avatarProvider, contextProvider, wearableConnectionManagerProvider);  }
}
