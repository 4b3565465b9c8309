/*
 * Dagger factory that builds a new UriHandler on every get call. It asks each of its four
 * providers for a value in constructor argument order. create only calls the constructor.
 */
package com.renrivik;

import android.content.Context;

import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UriHandler_Factory implements Factory<UriHandler> {
  private final Provider<RenriVikApplication> appProvider;

  private final Provider<RoomRepository> roomRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<Context> contextProvider;

  public UriHandler_Factory(
      Provider<RenriVikApplication> appProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<Context> contextProvider) {
    // These asserts run only when the JVM has assertions enabled. With them off, a null provider
    // surfaces as a NullPointerException in get.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public UriHandler get() {
    // Whether the handlers share their app, repositories and context depends on whether each
    // provider returns a cached instance or a new one.
    return new UriHandler(
        appProvider.get(),
        roomRepositoryProvider.get(),
        userRepositoryProvider.get(),
        contextProvider.get());
  }

  public static Factory<UriHandler> create(
      Provider<RenriVikApplication> appProvider,
      Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<Context> contextProvider) {
    return new UriHandler_Factory(
        appProvider, roomRepositoryProvider, userRepositoryProvider, contextProvider);
  }
}
