/*
 * Builds MessageGateway instances for the dagger.internal.Factory contract. It holds nine
 * javax.inject.Provider references, one per constructor dependency, which are fixed once through
 * the constructor or the static create method. get() is the only place they are read, so
 * dependencies are fetched when each gateway is built, not when the factory is built.
 */
package com.renrivik.xmpp.gateways;

import com.renrivik.RenriVikApplication;
import com.renrivik.StringResolver;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.SessionManager;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AppStateManager;
import com.renrivik.services.UnreadTracker;
import com.renrivik.services.readstate.ReadStateManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageGateway_Factory implements Factory<MessageGateway> {
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<StringResolver> stringResProvider;

  private final Provider<AppStateManager> appStateProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<UnreadTracker> unreadTrackerProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ReadStateManager> readStateManagerProvider;

  /**
   * Takes the providers in the same order as MessageGateway's constructor parameters and only
   * stores them; no provider is called here.
   */
  public MessageGateway_Factory(
      Provider<RenriVikApplication> appProvider,
      Provider<StringResolver> stringResProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ReadStateManager> readStateManagerProvider) {
    // These assert statements run only when the JVM has assertions enabled; without that flag a
    // null provider is stored as is and fails only once get() dereferences it.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert stringResProvider != null;
    this.stringResProvider = stringResProvider;
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert unreadTrackerProvider != null;
    this.unreadTrackerProvider = unreadTrackerProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert readStateManagerProvider != null;
    this.readStateManagerProvider = readStateManagerProvider;
  }

  @Override
  public MessageGateway get() {
    // Each call queries all nine providers and builds a fresh gateway, so whether gateways share
    // dependencies depends on how the providers scope them, not on this factory.
    return new MessageGateway(
        appProvider.get(),
        stringResProvider.get(),
        appStateProvider.get(),
        roomRepositoryProvider.get(),
        userRepositoryProvider.get(),
        unreadTrackerProvider.get(),
        prefsProvider.get(),
        sessionManagerProvider.get(),
        readStateManagerProvider.get());
  }

  /**
   * Static entry point that builds the same factory as the constructor, typed as the Factory
   * interface so callers need not name this class.
   */
  public static Factory<MessageGateway> create(
      Provider<RenriVikApplication> appProvider,
      Provider<StringResolver> stringResProvider,
      Provider<AppStateManager> appStateProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UnreadTracker> unreadTrackerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<ReadStateManager> readStateManagerProvider) {
    return new MessageGateway_Factory(
      appProvider,
      stringResProvider,
      appStateProvider,
      roomRepositoryProvider,
      userRepositoryProvider,
      unreadTrackerProvider,
      prefsProvider,
      sessionManagerProvider,
      readStateManagerProvider);
  }
}
