/*
 * Dagger members injector for BaseChatFragment, holding one provider per injected field.
 * injectMembers calls get() on each provider once and assigns the results to the fragment's
 * fields, including application, which is declared in a superclass. The static helpers set a
 * single field from a given provider and cover five fields; application has no helper. create is a
 * factory that wraps the constructor.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.UnreadTracker;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseChatFragment_MembersInjector implements MembersInjector<BaseChatFragment> {
  /**
   * One provider per injected field. The providers are fixed at construction and never replaced.
   */
  private final Provider<RenriVikApplication> applicationProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  private final Provider<HttpApi> httpApiProvider;

  private final Provider<RenriVikXmppService> xmppApiProvider;

  public BaseChatFragment_MembersInjector(
      Provider<RenriVikApplication> applicationProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RenriVikXmppService> xmppApiProvider) {
    // These asserts run only when assertions are enabled. Without them, a null provider shows up
    // as a NullPointerException during injection.
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
    assert unreadTrackerProvider != null;
    this.unreadTrackerProvider = unreadTrackerProvider;
    assert httpApiProvider != null;
    this.httpApiProvider = httpApiProvider;
    assert xmppApiProvider != null;
    this.xmppApiProvider = xmppApiProvider;
  }

  public static MembersInjector<BaseChatFragment> create(
      Provider<RenriVikApplication> applicationProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<HttpApi> httpApiProvider,
      Provider<RenriVikXmppService> xmppApiProvider) {
    return new BaseChatFragment_MembersInjector(
        applicationProvider, userRepositoryProvider, roomRepositoryProvider, unreadTrackerProvider, httpApiProvider, xmppApiProvider);
  }

  @Override
  public void injectMembers(BaseChatFragment instance) {
    // A null target is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // application is not declared in BaseChatFragment itself, so it is inherited from a
    // superclass. Each injection calls get() once per provider, so whether instances are shared
    // depends on each provider's scoping.
    instance.application = applicationProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.httpApi = httpApiProvider.get();
    instance.xmppApi = xmppApiProvider.get();
  }

  /**
   * Each helper sets one field from the given provider and leaves the other fields alone.
   */
  public static void injectUserRepository(
      BaseChatFragment instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectRoomRepository(
      BaseChatFragment instance, Provider<RoomRepository> roomRepositoryProvider) {
    instance.roomRepository = roomRepositoryProvider.get();
  }

  public static void injectUnreadTracker(
      BaseChatFragment instance, Provider<UnreadTracker> unreadTrackerProvider) {
    instance.unreadTracker = unreadTrackerProvider.get();
  }

  public static void injectHttpApi(
      BaseChatFragment instance, Provider<HttpApi> httpApiProvider) {
    instance.httpApi = httpApiProvider.get();
  }

  public static void injectXmppApi(
      BaseChatFragment instance, Provider<RenriVikXmppService> xmppApiProvider) {
    instance.xmppApi = xmppApiProvider.get();
  }
}
