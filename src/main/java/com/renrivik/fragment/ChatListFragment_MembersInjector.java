/*
 * Sets ten injected fields on a ChatListFragment from ten matching providers. The providers are
 * fixed at construction, through create or the constructor. injectMembers pulls one value from
 * each provider and assigns it, while injectAppState and injectPresenceTracker each set just one
 * field.
 */
package com.renrivik.fragment;

import com.renrivik.api.HttpApi;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.AutoJoinRepository;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.services.UnreadTracker;
import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatListFragment_MembersInjector implements MembersInjector<ChatListFragment> {
  /**
   * The providers are final, so the injector's dependencies cannot change after construction;
   * there is one per injected field.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<HttpApi> httpApiProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  /**
   * The provider field and the target field share the name avatarProvider but differ in type: this
   * one holds a Provider<AvatarProvider>, and the fragment's field holds the AvatarProvider it
   * yields.
   */
  private final Provider<AvatarProvider> avatarProvider;

  private final Provider<AuthenticationManager> authManagerProvider;

  private final Provider<AutoJoinRepository> autoJoinRepositoryProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  /**
   * Named appStateProvider here, but its value is assigned to the fragment's appState field.
   */
  private final Provider<AppStateManager> appStateProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  public ChatListFragment_MembersInjector(Provider<UserRepository> userRepositoryProvider, Provider<HttpApi> httpApiProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UnreadTracker> unreadTrackerProvider, Provider<AvatarProvider> avatarProvider, Provider<AuthenticationManager> authManagerProvider, Provider<AutoJoinRepository> autoJoinRepositoryProvider, Provider<RenriVikPrefs> prefsProvider, Provider<AppStateManager> appStateProvider, Provider<PresenceTracker> presenceTrackerProvider) {  
    // Assertions are skipped unless they are enabled at runtime, so a null provider may be stored
    // without notice and fail only at injection.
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
  }

  public static MembersInjector<ChatListFragment> create(Provider<UserRepository> userRepositoryProvider, Provider<HttpApi> httpApiProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UnreadTracker> unreadTrackerProvider, Provider<AvatarProvider> avatarProvider, Provider<AuthenticationManager> authManagerProvider, Provider<AutoJoinRepository> autoJoinRepositoryProvider, Provider<RenriVikPrefs> prefsProvider, Provider<AppStateManager> appStateProvider, Provider<PresenceTracker> presenceTrackerProvider) {  
    // Mirrors the constructor argument for argument, so callers must use the same order.
    return new ChatListFragment_MembersInjector(userRepositoryProvider, httpApiProvider, roomRepositoryProvider, unreadTrackerProvider, avatarProvider, authManagerProvider, autoJoinRepositoryProvider, prefsProvider, appStateProvider, presenceTrackerProvider);
  }

  @Override
  public void injectMembers(ChatListFragment instance) {    
    // A null target is rejected up front with a descriptive NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field gets one get() call per injection, in the order shown; if a call throws, the
    // fields before it stay assigned and the fields after it keep their previous values.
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
  }

  /**
   * Sets only appState and, unlike injectMembers, does not check instance for null.
   */
  public static void injectAppState(
      ChatListFragment instance, Provider<AppStateManager> appStateProvider) {    
    instance.appState = appStateProvider.get();
  }

  /**
   * Follows the same single-field pattern for presenceTracker, also without a null check on
   * instance.
   */
  public static void injectPresenceTracker(
      ChatListFragment instance, Provider<PresenceTracker> presenceTrackerProvider) {    
    instance.presenceTracker = presenceTrackerProvider.get();
  }
}
