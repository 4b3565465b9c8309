/*
 * Fills DismissService's two injected fields from providers. injectMembers sets both fields, while
 * each static helper sets one. The providers are stored at construction, and their get() is called
 * on every injection.
 */
package com.renrivik.services;

import com.renrivik.pref.RenriVikPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DismissService_MembersInjector implements MembersInjector<DismissService> {
  private final Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider;
  private final Provider<RenriVikPrefs> prefsProvider;

  public DismissService_MembersInjector(
      Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider,
      Provider<RenriVikPrefs> prefsProvider) {
    // These null checks only take effect when Java assertions are enabled.
    assert renriVikNotificationManagerProvider != null;
    this.renriVikNotificationManagerProvider = renriVikNotificationManagerProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<DismissService> create(
      Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider,
      Provider<RenriVikPrefs> prefsProvider) {
    return new DismissService_MembersInjector(renriVikNotificationManagerProvider, prefsProvider);
  }

  @Override
  public void injectMembers(DismissService instance) {
    // A null instance fails here with a message, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.renriVikNotificationManager = renriVikNotificationManagerProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * Sets a single field, with no null check on the instance.
   */
  public static void injectRenriVikNotificationManager(DismissService instance,
      Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider) {
    instance.renriVikNotificationManager = renriVikNotificationManagerProvider.get();
  }

  public static void injectPrefs(DismissService instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
