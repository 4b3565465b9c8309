/*
 * A Dagger factory that builds a new ComboAvatarViewCoordinator on each get, pulling the Context
 * and AvatarProvider from its providers every time and caching nothing.
 */
package com.renrivik.view;

import android.content.Context;

import com.renrivik.util.AvatarProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ComboAvatarViewCoordinator_Factory implements Factory<ComboAvatarViewCoordinator> {
  private final Provider<Context> contextProvider;
  private final Provider<AvatarProvider> avatarProvider;

  public ComboAvatarViewCoordinator_Factory(
      Provider<Context> contextProvider, Provider<AvatarProvider> avatarProvider) {  
    // The asserts check only when assertions are enabled; otherwise a null provider is stored and
    // throws when get dereferences it.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert avatarProvider != null;
    this.avatarProvider = avatarProvider;
  }

  @Override
  public ComboAvatarViewCoordinator get() {  
    return new ComboAvatarViewCoordinator(
        contextProvider.get(), avatarProvider.get());
  }

  public static Factory<ComboAvatarViewCoordinator> create(
      Provider<Context> contextProvider, Provider<AvatarProvider> avatarProvider) {
    return new ComboAvatarViewCoordinator_Factory(contextProvider, avatarProvider);
  }
}
