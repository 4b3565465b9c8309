/*
 * Fills the six dependency fields of a UserInfoView from a set of providers. The constructor
 * stores one provider per field. injectMembers asks each provider for a value in a fixed order and
 * writes it straight into the view's fields, so those fields must be visible from this package.
 * The static inject methods each set one field from a given provider. create is a static entry
 * point that builds an injector from the same six providers.
 */
package com.renrivik.controls;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.PresenceTracker;
import com.renrivik.util.AvatarProvider;
import com.renrivik.util.ThreadHelper;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserInfoView_MembersInjector implements MembersInjector<UserInfoView> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<RenriVikXmppService> apiProvider;
  private final Provider<ThreadHelper> threadHelperProvider;
  private final Provider<AvatarProvider> avatarProvider;
  private final Provider<PresenceTracker> presenceTrackerProvider;
  private final Provider<UserRepository> userRepositoryProvider;

  public UserInfoView_MembersInjector(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<UserRepository> userRepositoryProvider) {  
    // These asserts only run when assertions are enabled. Without them, a null provider is stored
    // silently and fails only when injectMembers calls get() on it.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert threadHelperProvider != null;
    this.threadHelperProvider = threadHelperProvider;
    assert avatarProvider != null;
    this.avatarProvider = avatarProvider;
    assert presenceTrackerProvider != null;
    this.presenceTrackerProvider = presenceTrackerProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<UserInfoView> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RenriVikXmppService> apiProvider,
      Provider<ThreadHelper> threadHelperProvider,
      Provider<AvatarProvider> avatarProvider,
      Provider<PresenceTracker> presenceTrackerProvider,
      Provider<UserRepository> userRepositoryProvider) {  
    return new UserInfoView_MembersInjector(
        appProvider,
        apiProvider,
        threadHelperProvider,
        avatarProvider,
        presenceTrackerProvider,
        userRepositoryProvider);
  }

  @Override
  public void injectMembers(UserInfoView instance) {
    // The null check runs before any provider is queried, so no provider work is done for a
    // missing target.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments happen in declaration order. If a provider's get() throws, the fields already
    // assigned stay set and the later ones keep their previous values.
    instance.app = appProvider.get();
    instance.api = apiProvider.get();
    instance.threadHelper = threadHelperProvider.get();
    instance.avatarProvider = avatarProvider.get();
    instance.presenceTracker = presenceTrackerProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }

  /**
   * Unlike injectMembers, these static helpers do not check for a null instance, so a null view
   * fails with a NullPointerException on the field write.
   */
  public static void injectApp(UserInfoView instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectApi(UserInfoView instance, Provider<RenriVikXmppService> apiProvider) {
    instance.api = apiProvider.get();
  }

  public static void injectThreadHelper(UserInfoView instance, Provider<ThreadHelper> threadHelperProvider) {
    instance.threadHelper = threadHelperProvider.get();
  }

  public static void injectAvatarProvider(UserInfoView instance, Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }

  public static void injectPresenceTracker(UserInfoView instance, Provider<PresenceTracker> presenceTrackerProvider) {
    instance.presenceTracker = presenceTrackerProvider.get();
  }

  public static void injectUserRepository(UserInfoView instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }
}
