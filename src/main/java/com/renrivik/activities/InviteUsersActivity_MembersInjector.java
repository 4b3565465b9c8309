/*
 * Fills an InviteUsersActivity's injected fields from a fixed set of providers. create and the
 * constructor store one provider per dependency. injectMembers then takes one instance from each
 * provider and assigns it, including fields declared on the base activity. The static inject
 * methods set a single field from a given provider, for callers that need only one.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.RenriVikAnalytics;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Providers are held, not instances, so each injectMembers call takes a fresh get() from each one.
 */
public final class InviteUsersActivity_MembersInjector implements MembersInjector<InviteUsersActivity> {
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  private final Provider<RenriVikApplication> appProvider;

  private final Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider;

  private final Provider<RenriVikAnalytics> analyticsProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AutoJoinRepository> autoJoinsProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<AvatarProvider> avatarProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  /**
   * The non-null assertions only run when Java assertions are enabled; otherwise a null provider
   * is only found when injectMembers calls it.
   */
  public InviteUsersActivity_MembersInjector(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AutoJoinRepository> autoJoinsProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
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
    assert autoJoinsProvider != null;
    this.autoJoinsProvider = autoJoinsProvider;
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert avatarProvider != null;
    this.avatarProvider = avatarProvider;
    assert presenceTrackerProvider != null;
    this.presenceTrackerProvider = presenceTrackerProvider;
  }

  /**
   * Factory with the same argument order as the constructor, which it calls directly.
   */
  public static MembersInjector<InviteUsersActivity> create(
      Provider<RenriVikNotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<PerfAnalyticsMonitor> perfAnalyticsManagerProvider,
      Provider<RenriVikAnalytics> analyticsProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AutoJoinRepository> autoJoinsProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {
    return new InviteUsersActivity_MembersInjector(
        notificationManagerProvider,
        appProvider,
        perfAnalyticsManagerProvider,
        analyticsProvider,
        roomRepositoryProvider,
        userRepositoryProvider,
        autoJoinsProvider,
        appStateProvider,
        sessionManagerProvider,
        avatarProvider,
        presenceTrackerProvider);
  }

  /**
   * Refuses a null target at once rather than failing partway through the assignments.
   */
  @Override
  public void injectMembers(InviteUsersActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // notificationManager, perfAnalyticsManager and analytics are not declared in the activity
    // shown, so they are the inherited base-class fields.
    instance.notificationManager = notificationManagerProvider.get();
    ((BaseSignedInActivity) instance).app = appProvider.get();
    instance.perfAnalyticsManager = perfAnalyticsManagerProvider.get();
    instance.analytics = analyticsProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.autoJoins = autoJoinsProvider.get();
    instance.appState = appStateProvider.get();
    instance.app = appProvider.get();
    instance.sessionManager = sessionManagerProvider.get();
    instance.avatarProvider = avatarProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  /**
   * Sets only roomRepository, leaving every other field as it was.
   */
  public static void injectRoomRepository(
      InviteUsersActivity instance, Provider<RoomRepository> roomRepositoryProvider) {
    instance.roomRepository = roomRepositoryProvider.get();
  }

  public static void injectUserRepository(
      InviteUsersActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectAutoJoins(
      InviteUsersActivity instance, Provider<AutoJoinRepository> autoJoinsProvider) {
    instance.autoJoins = autoJoinsProvider.get();
  }

  public static void injectAppState(
      InviteUsersActivity instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  /**
   * Sets only the activity's own app field, not the base class's field that it hides.
   */
  public static void injectApp(
      InviteUsersActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectSessionManager(
      InviteUsersActivity instance, Provider<SessionManager> sessionManagerProvider) {
    instance.sessionManager = sessionManagerProvider.get();
  }

  public static void injectAvatarProvider(
      InviteUsersActivity instance, Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }

  /**
   * Like the other single-field setters, this takes a new get() from the provider on each call.
   */
  public static void injectPresenceTracker(
      InviteUsersActivity instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }
}
