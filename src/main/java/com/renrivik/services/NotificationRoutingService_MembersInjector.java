/*
 * Fills the seven @Inject fields of a NotificationRoutingService from javax.inject Providers. The
 * constructor or the static create method stores one Provider per field. injectMembers calls get()
 * on each Provider in turn and assigns the values directly to the service's package-private
 * fields, so this class must stay in the same package as the service. Each static inject method
 * sets a single field from a supplied Provider and leaves the rest as they are.
 */
package com.renrivik.services;

import android.app.NotificationManager;

import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.WearableHttpUtils;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds no state besides the providers, so one instance can inject any number of services.
 */
public final class NotificationRoutingService_MembersInjector implements MembersInjector<NotificationRoutingService> {
  private final Provider<AppStateManager> appStateProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;
  private final Provider<NotificationManager> notifManagerProvider;
  private final Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider;
  private final Provider<WearableHttpUtils> wearableHttpUtilsProvider;

  /**
   * The assert statements reject null providers only when Java assertions are enabled. With
   * assertions off, a null provider is stored and fails with NullPointerException when
   * injectMembers calls get() on it.
   */
  public NotificationRoutingService_MembersInjector(Provider<AppStateManager> appStateProvider, Provider<RenriVikPrefs> prefsProvider, Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<NotificationManager> notifManagerProvider, Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider, Provider<WearableHttpUtils> wearableHttpUtilsProvider) {  
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
    assert notifManagerProvider != null;
    this.notifManagerProvider = notifManagerProvider;
    assert renriVikNotificationManagerProvider != null;
    this.renriVikNotificationManagerProvider = renriVikNotificationManagerProvider;
    assert wearableHttpUtilsProvider != null;
    this.wearableHttpUtilsProvider = wearableHttpUtilsProvider;
  }

  /**
   * Gives the same result as calling the constructor, but typed as the MembersInjector interface.
   */
  public static MembersInjector<NotificationRoutingService> create(Provider<AppStateManager> appStateProvider, Provider<RenriVikPrefs> prefsProvider, Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<NotificationManager> notifManagerProvider, Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider, Provider<WearableHttpUtils> wearableHttpUtilsProvider) {  
      return new NotificationRoutingService_MembersInjector(appStateProvider, prefsProvider, userRepositoryProvider, roomRepositoryProvider, notifManagerProvider, renriVikNotificationManagerProvider, wearableHttpUtilsProvider);
  }

  @Override
  public void injectMembers(NotificationRoutingService instance) {
    // This check runs before any provider is used, so a null service leaves every provider
    // untouched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order. If one get() throws, the fields before it are already
    // set and the later ones stay as they were.
    instance.appState = appStateProvider.get();
    instance.prefs = prefsProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.notifManager = notifManagerProvider.get();
    instance.renriVikNotificationManager = renriVikNotificationManagerProvider.get();
    instance.wearableHttpUtils = wearableHttpUtilsProvider.get();
  }

  /**
   * Sets only appState from the given provider. These per-field methods let one field be replaced
   * without running injectMembers.
   */
  public static void injectAppState(NotificationRoutingService instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectPrefs(NotificationRoutingService instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectUserRepository(NotificationRoutingService instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectRoomRepository(NotificationRoutingService instance, Provider<RoomRepository> roomRepositoryProvider) {
    instance.roomRepository = roomRepositoryProvider.get();
  }

  public static void injectNotifManager(NotificationRoutingService instance, Provider<NotificationManager> notifManagerProvider) {
    instance.notifManager = notifManagerProvider.get();
  }

  public static void injectRenriVikNotificationManager(NotificationRoutingService instance, Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider) {
    instance.renriVikNotificationManager = renriVikNotificationManagerProvider.get();
  }

  public static void injectWearableHttpUtils(NotificationRoutingService instance, Provider<WearableHttpUtils> wearableHttpUtilsProvider) {
    instance.wearableHttpUtils = wearableHttpUtilsProvider.get();
  }
}
