/*
 * Creates UserRepository for Dagger from a Context provider and a Hipstor provider. It calls the
 * two-argument constructor, so each instance uses the Android main thread and the io scheduler.
 * Each get() builds a new repository, which resets the static pseudo-users and starts another
 * mention-regex subscription.
 */
package com.renrivik.repositories;

import android.content.Context;

import com.renrivik.hipstor.Hipstor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<Hipstor> cacheProvider;

  public UserRepository_Factory(
      Provider<Context> contextProvider, Provider<Hipstor> cacheProvider) {
    // Null providers are rejected here only when assertions are enabled.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public UserRepository get() {
    return new UserRepository(contextProvider.get(), cacheProvider.get());
  }

  public static Factory<UserRepository> create(
      Provider<Context> contextProvider, Provider<Hipstor> cacheProvider) {
    return new UserRepository_Factory(contextProvider, cacheProvider);
  }
}
