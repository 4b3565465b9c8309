/*
 * Fills the four injected fields of a SearchHistoryFragment from Dagger providers. The constructor
 * keeps one provider per field, and create is the factory that builds the injector. injectMembers
 * calls get on each provider in turn and writes the result into the matching field. The static
 * inject methods set a single field from a provider the caller passes in, with no injector
 * instance needed. A provider is asked again on every injection, so whether two fragments share an
 * object depends on that provider's own scoping.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.services.AuthenticationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchHistoryFragment_MembersInjector implements MembersInjector<SearchHistoryFragment> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<AuthenticationManager> authManagerProvider;

  public SearchHistoryFragment_MembersInjector(Provider<RenriVikApplication> appProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<AuthenticationManager> authManagerProvider) {
    // These checks run only when assertions are enabled; otherwise a null provider is stored and
    // fails later, at the first get.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
  }

  public static MembersInjector<SearchHistoryFragment> create(Provider<RenriVikApplication> appProvider, Provider<RoomRepository> roomRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<AuthenticationManager> authManagerProvider) {
    return new SearchHistoryFragment_MembersInjector(appProvider, roomRepositoryProvider, userRepositoryProvider, authManagerProvider);
  }

  @Override
  public void injectMembers(SearchHistoryFragment instance) {
    // A null target is refused before any provider is called, so no object is created for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order; if one provider's get throws, the fields before it stay
    // set and the rest stay unassigned.
    instance.app = appProvider.get();
    instance.roomRepository = roomRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.authManager = authManagerProvider.get();
  }

  public static void injectApp(SearchHistoryFragment instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectRoomRepository(SearchHistoryFragment instance, Provider<RoomRepository> roomRepositoryProvider) {
    instance.roomRepository = roomRepositoryProvider.get();
  }

  public static void injectUserRepository(SearchHistoryFragment instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectAuthManager(SearchHistoryFragment instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }
}
