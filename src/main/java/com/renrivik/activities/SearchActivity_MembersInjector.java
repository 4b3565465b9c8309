/*
 * Copies ten dependencies from their providers into a SearchActivity. First come four fields
 * (notificationManager, app, perfAnalyticsManager, analytics) that the other injectors here also
 * set. Then come the three repositories, the avatar provider, the app state and the presence
 * tracker, which SearchActivity.onCreate hands to its search view. Build the injector once with
 * create or the constructor, then call injectMembers for each activity; each static inject method
 * sets one field from a given provider.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchActivity_MembersInjector implements MembersInjector<SearchActivity> {
  /**
   * The four shared providers come first and are set first, in the same order as in the other
   * injectors in this package.
   */
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;
  private final Provider<RenriVikAnalytics> analyticsProvider;
  /**
   * These three repository providers supply the objects whose observe() streams SearchActivity
   * passes to setData.
   */
  private final Provider<RoomRepository> roomRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<AutoJoinRepository> autoJoinRepositoryProvider;
  private final Provider<AvatarProvider> avatarProviderProvider;
  /**
   * This provider fills the field named appState, so the provider and field names differ from the
   * AppStateManager type.
   */
  private final Provider<AppStateManager> appStateProvider;
  private final Provider<PresenceTracker> presenceTrackerProvider;

  /**
   * Each parameter has a different type, so passing arguments out of order fails to compile rather
   * than filling the wrong field.
   */
  public SearchActivity_MembersInjector(Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<AutoJoinRepository> autoJoinRepositoryProvider, Provider<AvatarProvider> avatarProviderProvider, Provider<AppStateManager> appStateProvider, Provider<PresenceTracker> presenceTrackerProvider) {
    // With assertions disabled, a null provider is stored and fails only at its get() call inside
    // injectMembers.
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert perfAnalyticsManagerProvider != null;
    this.perfAnalyticsManagerProvider = perfAnalyticsManagerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert autoJoinRepositoryProvider != null;
    this.autoJoinRepositoryProvider = autoJoinRepositoryProvider;
    assert avatarProviderProvider != null;
    this.avatarProviderProvider = avatarProviderProvider;
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
    assert presenceTrackerProvider != null;
    this.presenceTrackerProvider = presenceTrackerProvider;
  }

  /**
   * Returns the MembersInjector interface type, so callers depend on that interface rather than on
   * this class.
   */
  public static MembersInjector<SearchActivity> create(Provider<RenriVikNotificationManager> notificationManagerProvider, Provider<RenriVikApplication> appProvider, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider, Provider<RenriVikAnalytics> analyticsProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<AutoJoinRepository> autoJoinRepositoryProvider, Provider<AvatarProvider> avatarProviderProvider, Provider<AppStateManager> appStateProvider, Provider<PresenceTracker> presenceTrackerProvider) {
    return new SearchActivity_MembersInjector(notificationManagerProvider, appProvider, perfAnalyticsManagerProvider, analyticsProvider, roomRepositoryProvider, userRepositoryProvider, autoJoinRepositoryProvider, avatarProviderProvider, appStateProvider, presenceTrackerProvider);
  }

  @Override
  public void injectMembers(SearchActivity instance) {
    // Null is rejected first, so no provider is asked for a value when the call cannot finish.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is read once per call, in field order. Whether the activity receives a shared
    // or a fresh object depends entirely on that provider.
    instance.notificationManager = notificationManagerProvider.get();
    instance.app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    // These repository fields must be set before SearchActivity.onCreate calls observe() on them,
    // or that call throws NullPointerException.
    instance.roomRepository = roomRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.autoJoinRepository = autoJoinRepositoryProvider.get();
    instance.avatarProvider = avatarProviderProvider.get();
    instance.appState = appStateProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  /**
   * Each static setter writes one field without checking the instance. If the instance is null,
   * get() still runs and the field write then throws NullPointerException.
   */
  public static void injectNotificationManager(SearchActivity instance, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static void injectApp(SearchActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPerfAnalyticsManager(SearchActivity instance, Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider) {
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
  }

  public static void injectAnalytics(SearchActivity instance, Provider<RenriVikAnalytics> analyticsProvider) {
    instance.analytics = analyticsProvider.get();
  }

  public static void injectRoomRepository(SearchActivity instance, Provider<RoomRepository> roomRepositoryProvider) {
    instance.roomRepository = roomRepositoryProvider.get();
  }

  public static void injectUserRepository(SearchActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectAutoJoinRepository(SearchActivity instance, Provider<AutoJoinRepository> autoJoinRepositoryProvider) {
    instance.autoJoinRepository = autoJoinRepositoryProvider.get();
  }

  public static void injectAvatarProvider(SearchActivity instance, Provider<AvatarProvider> avatarProviderProvider) {
    instance.avatarProvider = avatarProviderProvider.get();
  }

  /**
   * Writes the field appState, which SearchActivity hands to the search view through
   * setAppStateManager.
   */
  public static void injectAppState(SearchActivity instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectPresenceTracker(SearchActivity instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }
}
