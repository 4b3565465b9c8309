/*
 * Fills the four @Inject fields of a NotificationHandlerService from javax.inject Providers. The
 * constructor or create stores one Provider per field. injectMembers then calls get() on each
 * Provider and writes the result straight into the service's package-private fields, which is why
 * this class sits in the same package. Each static inject method sets a single field from the
 * Provider it is given.
 */
package com.renrivik.services;

import android.app.NotificationManager;

import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.util.WearableHttpUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationHandlerService_MembersInjector implements MembersInjector<NotificationHandlerService> {
  private final Provider<UnreadTracker> unreadTrackerProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<NotificationManager> notificationManagerProvider;
  private final Provider<WearableHttpUtils> wearableHttpUtilsProvider;

  /**
   * The assert checks reject null providers only when Java assertions are enabled; otherwise a
   * null provider is stored and fails later with NullPointerException inside injectMembers.
   */
  public NotificationHandlerService_MembersInjector(Provider<UnreadTracker> unreadTrackerProvider, Provider<RenriVikPrefs> prefsProvider, Provider<NotificationManager> notificationManagerProvider, Provider<WearableHttpUtils> wearableHttpUtilsProvider) {  
    assert unreadTrackerProvider != null;
    this.unreadTrackerProvider = unreadTrackerProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
    assert wearableHttpUtilsProvider != null;
    this.wearableHttpUtilsProvider = wearableHttpUtilsProvider;
  }

  public static MembersInjector<NotificationHandlerService> create(Provider<UnreadTracker> unreadTrackerProvider, Provider<RenriVikPrefs> prefsProvider, Provider<NotificationManager> notificationManagerProvider, Provider<WearableHttpUtils> wearableHttpUtilsProvider) {  
      return new NotificationHandlerService_MembersInjector(unreadTrackerProvider, prefsProvider, notificationManagerProvider, wearableHttpUtilsProvider);
  }

  @Override
  public void injectMembers(NotificationHandlerService instance) {
    // A null service is rejected up front, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so a service injected on every intent receives whatever
    // its Provider returns each time.
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.prefs = prefsProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
    instance.wearableHttpUtils = wearableHttpUtilsProvider.get();
  }

  /**
   * Sets only unreadTracker; the other fields keep their current values, and no null check is made
   * on the instance.
   */
  public static void injectUnreadTracker(NotificationHandlerService instance, Provider<UnreadTracker> unreadTrackerProvider) {
    instance.unreadTracker = unreadTrackerProvider.get();
  }

  public static void injectPrefs(NotificationHandlerService instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectNotificationManager(NotificationHandlerService instance, Provider<NotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static void injectWearableHttpUtils(NotificationHandlerService instance, Provider<WearableHttpUtils> wearableHttpUtilsProvider) {
    instance.wearableHttpUtils = wearableHttpUtilsProvider.get();
  }
}
