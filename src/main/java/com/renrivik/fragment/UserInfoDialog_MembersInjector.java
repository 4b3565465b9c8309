/*
 * Fills the five dependency fields of a UserInfoDialog from Provider objects captured when the
 * injector is built. The constructor and the static create method only store the providers, and
 * nothing is resolved until injectMembers runs. It calls get() on each provider once per injection
 * and writes the results straight into the dialog's fields, so those fields must be reachable from
 * this package. The static inject methods each set a single field from a provider the caller
 * passes in, without needing an injector instance.
 */
package com.renrivik.fragment;

import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserInfoDialog_MembersInjector implements MembersInjector<UserInfoDialog> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AvatarProvider> avatarProvider;

  private final Provider<PresenceTracker> presenceTrackerProvider;

  private final Provider<RenriVikXmppService> apiProvider;

  private final Provider<AppStateManager> appStateManagerProvider;

  public UserInfoDialog_MembersInjector(
      Provider<UserRepository> userRepositoryProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<AppStateManager> appStateManagerProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // accepted here and first fails with a NullPointerException when injectMembers calls get() on
    // it.
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert avatarProvider != null;
    this.avatarProvider = avatarProvider;
    assert presenceTrackerProvider != null;
    this.presenceTrackerProvider = presenceTrackerProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert appStateManagerProvider != null;
    this.appStateManagerProvider = appStateManagerProvider;
  }

  public static MembersInjector<UserInfoDialog> create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<AppStateManager> appStateManagerProvider) {
    return new UserInfoDialog_MembersInjector(
        userRepositoryProvider,
        avatarProvider,
        presenceTrackerProvider,
        apiProvider,
        appStateManagerProvider);
  }

  @Override
  public void injectMembers(UserInfoDialog instance) {
    // A null dialog is rejected before any provider is touched, so no get() runs for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in declaration order; if one provider throws, the fields set before it
    // keep their new values and the later ones stay as they were.
    instance.userRepository = userRepositoryProvider.get();
    instance.avatarProvider = avatarProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
    instance.api = apiProvider.get();
    instance.appStateManager = appStateManagerProvider.get();
  }

  /**
   * Calls get() on every invocation, so whether repeated calls hand the dialog the same
   * UserRepository depends on the provider passed in.
   */
  public static void injectUserRepository(
      UserInfoDialog instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectAvatarProvider(
      UserInfoDialog instance, Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }

  public static void injectPresenceTracker(
      UserInfoDialog instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectApi(
      UserInfoDialog instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectAppStateManager(
      UserInfoDialog instance, Provider<AppStateManager> appStateManagerProvider) {
    instance.appStateManager = appStateManagerProvider.get();
  }
}
