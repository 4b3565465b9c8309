/*
 * Supplies an in-memory Cache.Memory keyed by String and holding Drawable values, built by
 * AppModule.provideImageMemoryCache from the Context obtained when get() is called.
 */
package com.renrivik;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrivik.data.Cache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideImageMemoryCacheFactory
    implements Factory<Cache.Memory<String, Drawable>> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideImageMemoryCacheFactory(
      final AppModule module, final Provider<Context> contextProvider) {
    // With assertions disabled these checks are skipped, and a null contextProvider only fails
    // when get() dereferences it.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Cache.Memory<String, Drawable> get() {
    // Every get() calls the module anew; a null cache throws NullPointerException with the message
    // below.
    return Preconditions.checkNotNull(
        module.provideImageMemoryCache(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Cache.Memory<String, Drawable>> create(
      final AppModule module, final Provider<Context> contextProvider) {
    return new AppModule_ProvideImageMemoryCacheFactory(module, contextProvider);
  }
}
