/*
 * Builds a RepositoryManager on each get() by taking one instance from each of three injected
 * providers and passing them to its constructor. The providers are stored unresolved, so nothing
 * is fetched until get() runs, and whether repeated calls share repositories depends on the
 * providers themselves.
 */
package com.renrivik.repositories;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RepositoryManager_Factory implements Factory<RepositoryManager> {
  private final Provider<EmoticonRepository> emoticonRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  public RepositoryManager_Factory(
      Provider<EmoticonRepository> emoticonRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider) {
    // These null checks run only when assertions are enabled at runtime; otherwise a null provider
    // fails later, with a NullPointerException inside get().
    assert emoticonRepositoryProvider != null;
    this.emoticonRepositoryProvider = emoticonRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
  }

  @Override
  public RepositoryManager get() {
    return new RepositoryManager(
        emoticonRepositoryProvider.get(),
        userRepositoryProvider.get(),
        roomRepositoryProvider.get());
  }

  public static Factory<RepositoryManager> create(
      Provider<EmoticonRepository> emoticonRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<RoomRepository> roomRepositoryProvider) {
    return new RepositoryManager_Factory(
        emoticonRepositoryProvider, userRepositoryProvider, roomRepositoryProvider);
  }
}
