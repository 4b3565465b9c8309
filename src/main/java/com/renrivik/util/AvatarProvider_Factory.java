/*
 * Builds AvatarProvider instances for Dagger. Each get() call pulls the application and both
 * repositories from their providers and constructs a new AvatarProvider, so any single-instance
 * scoping must come from whatever wraps this factory. The static create method wires the three
 * providers in.
 */
package com.renrivik.util;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AvatarProvider_Factory implements Factory<AvatarProvider> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;

  public AvatarProvider_Factory(
      Provider<RenriVikApplication> appProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null provider is stored and
    // fails later, when get() dereferences it.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public AvatarProvider get() {
    return new AvatarProvider(
        appProvider.get(), roomRepositoryProvider.get(), userRepositoryProvider.get());
  }

  public static Factory<AvatarProvider> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new AvatarProvider_Factory(appProvider, roomRepositoryProvider, userRepositoryProvider);
  }
}
