/*
 * Builds CacheImageProvider for Dagger. It keeps one Provider for each constructor argument plus a
 * members injector. On each get(), it pulls a context and a memory cache from the providers,
 * constructs the image provider, and then runs member injection on it.
 */
package com.renrivik.render;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrivik.data.Cache;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CacheImageProvider_Factory implements Factory<CacheImageProvider> {
  private final MembersInjector<CacheImageProvider> cacheImageProviderMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<Cache.Memory<String, Drawable>> cacheProvider;

  public CacheImageProvider_Factory(
      MembersInjector<CacheImageProvider> cacheImageProviderMembersInjector,
      Provider<Context> contextProvider,
      Provider<Cache.Memory<String, Drawable>> cacheProvider) {
    // These asserts take effect only when Java assertions are enabled. Without them, a null
    // argument is stored and fails later in get().
    assert cacheImageProviderMembersInjector != null;
    this.cacheImageProviderMembersInjector = cacheImageProviderMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public CacheImageProvider get() {
    // Member injection runs after the constructor returns, so any injected fields are still unset
    // while the constructor is running.
    return MembersInjectors.injectMembers(
        cacheImageProviderMembersInjector,
        new CacheImageProvider(contextProvider.get(), cacheProvider.get()));
  }

  /**
   * This is a static entry point that only forwards its three arguments to the constructor.
   */
  public static Factory<CacheImageProvider> create(
      MembersInjector<CacheImageProvider> cacheImageProviderMembersInjector,
      Provider<Context> contextProvider,
      Provider<Cache.Memory<String, Drawable>> cacheProvider) {
    return new CacheImageProvider_Factory(
        cacheImageProviderMembersInjector, contextProvider, cacheProvider);
  }
}
