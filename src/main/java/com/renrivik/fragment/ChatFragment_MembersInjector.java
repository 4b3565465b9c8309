/*
 * Fills a ChatFragment's injected fields from eight providers, one provider per field. The
 * injector is built once with every provider, through create or the constructor, and then applied
 * to each instance. injectMembers sets all eight fields, while the two static helpers set only
 * appStateManager or repositoryManager, the two injected fields that ChatFragment itself declares.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.UnreadTracker;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatFragment_MembersInjector implements MembersInjector<ChatFragment> {
  /**
   * Each provider is asked again on every injection, so whether instances are shared depends on
   * how its binding is scoped.
   */
  private final Provider<RenriVikApplication> applicationProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  private final Provider<HttpApi> httpApiProvider;

  private final Provider<RenriVikXmppService> xmppApiProvider;

  private final Provider<AppStateManager> appStateManagerProvider;

  private final Provider<RepositoryManager> repositoryManagerProvider;

  public ChatFragment_MembersInjector(Provider<RenriVikApplication> applicationProvider, Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UnreadTracker> unreadTrackerProvider, Provider<HttpApi> httpApiProvider, Provider<RenriVikXmppService> xmppApiProvider, Provider<AppStateManager> appStateManagerProvider, Provider<RepositoryManager> repositoryManagerProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later at get().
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
    assert appStateManagerProvider != null;
    this.appStateManagerProvider = appStateManagerProvider;
    assert repositoryManagerProvider != null;
    this.repositoryManagerProvider = repositoryManagerProvider;
  }

  public static MembersInjector<ChatFragment> create(Provider<RenriVikApplication> applicationProvider, Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UnreadTracker> unreadTrackerProvider, Provider<HttpApi> httpApiProvider, Provider<RenriVikXmppService> xmppApiProvider, Provider<AppStateManager> appStateManagerProvider, Provider<RepositoryManager> repositoryManagerProvider) {  
    // A static factory equivalent to the constructor; its parameter order must stay identical to
    // the constructor's.
    return new ChatFragment_MembersInjector(applicationProvider, userRepositoryProvider, roomRepositoryProvider, unreadTrackerProvider, httpApiProvider, xmppApiProvider, appStateManagerProvider, repositoryManagerProvider);
  }

  @Override
  public void injectMembers(ChatFragment instance) {    
    // A null target fails fast with an explicit message before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in a fixed order, so if one provider's get() throws, the earlier fields
    // stay set and the later ones keep their previous values.
    instance.application = applicationProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.unreadTracker = unreadTrackerProvider.get();
    instance.httpApi = httpApiProvider.get();
    instance.xmppApi = xmppApiProvider.get();
    instance.appStateManager = appStateManagerProvider.get();
    instance.repositoryManager = repositoryManagerProvider.get();
  }

  /**
   * Unlike injectMembers, these helpers do no null check, so a null instance shows up as a plain
   * NullPointerException on the assignment.
   */
  public static void injectAppStateManager(
      ChatFragment instance, Provider<AppStateManager> appStateManagerProvider) {    
    instance.appStateManager = appStateManagerProvider.get();
  }

  public static void injectRepositoryManager(
      ChatFragment instance, Provider<RepositoryManager> repositoryManagerProvider) {    
    instance.repositoryManager = repositoryManagerProvider.get();
  }
}
