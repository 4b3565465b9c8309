/*
 * Fills the @Inject fields of OpenChatsFragment from one Provider per dependency, under Dagger's
 * MembersInjector contract. Ten of the thirteen fields are not declared in OpenChatsFragment
 * itself, so they come from its superclasses. The other three, featureManager, perfMonitor and
 * undoRemoveChatHostSnackBar, also have static methods that set one field alone. One instance is
 * built through create and can then inject any number of fragments.
 */
package com.renrivik.fragment;

import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AccountFeatureManager;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.view.UndoRemoveChatHostSnackBar;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OpenChatsFragment_MembersInjector
    implements MembersInjector<OpenChatsFragment> {
  /**
   * Providers are kept rather than their values, and get() is called again on every injectMembers
   * call, so whether fragments share an instance depends on each provider and not on this class.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<HttpApi> httpApiProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  private final Provider<AvatarProvider> avatarProvider;

  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<AutoJoinRepository> autoJoinRepositoryProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  private final Provider<AccountFeatureManager> featureManagerProvider;

  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;

  private final Provider<UndoRemoveChatHostSnackBar> undoRemoveChatHostSnackBarProvider;

  /**
   * The parameters come in the same order as the fields and as the arguments create forwards, so
   * callers must pass the providers in exactly this order.
   */
  public OpenChatsFragment_MembersInjector(
      Provider<UserRepository> userRepositoryProvider, Provider<HttpApi> httpApiProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UnreadTracker> unreadTrackerProvider, Provider<AvatarProvider> avatarProvider, Provider<AuthenticationManager> authManagerProvider, Provider<AutoJoinRepository> autoJoinRepositoryProvider, Provider<RenriVikPrefs> prefsProvider, Provider<AppStateManager> appStateProvider, Provider<PresenceTracker> presenceTrackerProvider, Provider<AccountFeatureManager> featureManagerProvider, Provider<PerfAnalyticsMonitor> perfMonitorProvider, Provider<UndoRemoveChatHostSnackBar> undoRemoveChatHostSnackBarProvider) {  
    // These null checks run only when Java assertions are enabled; without them a null provider is
    // stored and fails only later, with a NullPointerException inside injectMembers.
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert httpApiProvider != null;
    this.httpApiProvider = httpApiProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
    assert unreadTrackerProvider != null;
    this.unreadTrackerProvider = unreadTrackerProvider;
    assert avatarProvider != null;
    this.avatarProvider = avatarProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert autoJoinRepositoryProvider != null;
    this.autoJoinRepositoryProvider = autoJoinRepositoryProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
    assert presenceTrackerProvider != null;
    this.presenceTrackerProvider = presenceTrackerProvider;
    assert featureManagerProvider != null;
    this.featureManagerProvider = featureManagerProvider;
    assert perfMonitorProvider != null;
    this.perfMonitorProvider = perfMonitorProvider;
    assert undoRemoveChatHostSnackBarProvider != null;
    this.undoRemoveChatHostSnackBarProvider = undoRemoveChatHostSnackBarProvider;
  }

  /**
   * Only forwards to the constructor, but returns the MembersInjector interface so that callers do
   * not depend on this concrete class.
   */
  public static MembersInjector<OpenChatsFragment> create(
      Provider<UserRepository> userRepositoryProvider, Provider<HttpApi> httpApiProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UnreadTracker> unreadTrackerProvider, Provider<AvatarProvider> avatarProvider, Provider<AuthenticationManager> authManagerProvider, Provider<AutoJoinRepository> autoJoinRepositoryProvider, Provider<RenriVikPrefs> prefsProvider, Provider<AppStateManager> appStateProvider, Provider<PresenceTracker> presenceTrackerProvider, Provider<AccountFeatureManager> featureManagerProvider, Provider<PerfAnalyticsMonitor> perfMonitorProvider, Provider<UndoRemoveChatHostSnackBar> undoRemoveChatHostSnackBarProvider) {  
      return new OpenChatsFragment_MembersInjector(userRepositoryProvider, httpApiProvider, roomRepositoryProvider, unreadTrackerProvider, avatarProvider, authManagerProvider, autoJoinRepositoryProvider, prefsProvider, appStateProvider, presenceTrackerProvider, featureManagerProvider, perfMonitorProvider, undoRemoveChatHostSnackBarProvider);
  }

  @Override
  public void injectMembers(OpenChatsFragment instance) {
    // A null fragment is rejected at once with an explicit message instead of failing at the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order, inherited dependencies first, each from a fresh get()
    // call. If a provider throws, the fields before it stay set and the ones after it are left
    // untouched.
    instance.userRepository = userRepositoryProvider.get();
    instance.httpApi = httpApiProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.avatarProvider = avatarProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.autoJoinRepository = autoJoinRepositoryProvider.get();
    instance.prefs = prefsProvider.get();
    instance.appState = appStateProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
    instance.featureManager = featureManagerProvider.get();
    instance.perfMonitor = perfMonitorProvider.get();
    instance.undoRemoveChatHostSnackBar = undoRemoveChatHostSnackBarProvider.get();
  }

  /**
   * Sets this one field from the provider passed in, not from a stored one, so it works without
   * building an injector.
   */
  public static void injectFeatureManager(OpenChatsFragment instance, Provider<AccountFeatureManager> featureManagerProvider) {
    instance.featureManager = featureManagerProvider.get();
  }

  /**
   * Same single-field pattern as injectFeatureManager, for the performance monitor.
   */
  public static void injectPerfMonitor(OpenChatsFragment instance, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    instance.perfMonitor = perfMonitorProvider.get();
  }

  /**
   * Same single-field pattern, for the undo snack bar that onActivityCreated anchors.
   */
  public static void injectUndoRemoveChatHostSnackBar(OpenChatsFragment instance, Provider<UndoRemoveChatHostSnackBar> undoRemoveChatHostSnackBarProvider) {
    instance.undoRemoveChatHostSnackBar = undoRemoveChatHostSnackBarProvider.get();
  }
}
