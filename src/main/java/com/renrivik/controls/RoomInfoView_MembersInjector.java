/*
 * Fills the six injected fields of a RoomInfoView from providers held since construction.
 * injectMembers takes one value from each provider and assigns it, rejecting a null target with a
 * NullPointerException. The static create factory only wraps the constructor, and each static
 * inject method sets a single field from the provider it is given.
 */
package com.renrivik.controls;

import com.renrivik.api.HttpApi;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RoomInfoView_MembersInjector implements MembersInjector<RoomInfoView> {
  private final Provider<AppStateManager> appStateProvider;

  private final Provider<AvatarProvider> avatarProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  private final Provider<UserRepository> userRepoProvider;

  private final Provider<HttpApi> httpApiProvider;

  public RoomInfoView_MembersInjector(
      Provider<AppStateManager> appStateProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<HttpApi> httpApiProvider) {  
    // These asserts take effect only when assertions are enabled; otherwise a null provider is
    // stored and fails with a NullPointerException when injectMembers calls get on it.
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
    assert avatarProvider != null;
    this.avatarProvider = avatarProvider;
    assert presenceTrackerProvider != null;
    this.presenceTrackerProvider = presenceTrackerProvider;
    assert unreadTrackerProvider != null;
    this.unreadTrackerProvider = unreadTrackerProvider;
    assert userRepoProvider != null;
    this.userRepoProvider = userRepoProvider;
    assert httpApiProvider != null;
    this.httpApiProvider = httpApiProvider;
  }

  public static MembersInjector<RoomInfoView> create(
      Provider<AppStateManager> appStateProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<UserRepository> userRepoProvider,
      Provider<HttpApi> httpApiProvider) {  
      return new RoomInfoView_MembersInjector(appStateProvider, avatarProvider, presenceTrackerProvider, unreadTrackerProvider, userRepoProvider, httpApiProvider);
  }

  @Override
  public void injectMembers(RoomInfoView instance) {
    // The explicit check gives a descriptive message instead of a bare failure on the first
    // assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get is called on every injection, so whether views share one instance depends on how each
    // provider is scoped.
    instance.appState = appStateProvider.get();
    instance.avatarProvider = avatarProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.userRepo = userRepoProvider.get();
    instance.httpApi = httpApiProvider.get();
  }

  /**
   * None of the static setters checks for a null instance; a null instance fails on the assignment
   * itself.
   */
  public static void injectAppState(RoomInfoView instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }

  public static void injectAvatarProvider(RoomInfoView instance, Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }

  public static void injectPresenceTracker(RoomInfoView instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectUnreadTracker(RoomInfoView instance, Provider<UnreadTracker> unreadTrackerProvider) {
    instance.unreadTracker = unreadTrackerProvider.get();
  }

  public static void injectUserRepo(RoomInfoView instance, Provider<UserRepository> userRepoProvider) {
    instance.userRepo = userRepoProvider.get();
  }

  public static void injectHttpApi(RoomInfoView instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }
}
