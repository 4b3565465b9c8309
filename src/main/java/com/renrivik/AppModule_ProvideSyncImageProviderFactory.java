/*
 * Supplies the image provider from two dependencies, a context and a memory cache of drawables
 * keyed by string, each taken from its own provider. Each get call fetches both and passes them to
 * the module. A null result throws a NullPointerException.
 */
package com.renrivik;

import android.content.Context;
import android.graphics.drawable.Drawable;
import com.renrivik.data.Cache;
import com.renrivik.renderEngine.ImageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSyncImageProviderFactory implements Factory<ImageProvider> {
  private final AppModule module;
  private final Provider<Context> contextProvider;
  private final Provider<Cache.Memory<String, Drawable>> memoryCacheProvider;

  public AppModule_ProvideSyncImageProviderFactory(final AppModule module, final Provider<Context> contextProvider, final Provider<Cache.Memory<String, Drawable>> memoryCacheProvider) {
    // The asserts run only when assertions are enabled; otherwise a null argument is stored and
    // fails at the first get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert memoryCacheProvider != null;
    this.memoryCacheProvider = memoryCacheProvider;
  }

  @Override
  public ImageProvider get() {
    // The context provider is called before the cache provider, on every call.
    return Preconditions.checkNotNull(
        module.provideSyncImageProvider(contextProvider.get(), memoryCacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageProvider> create(final AppModule module, final Provider<Context> contextProvider, final Provider<Cache.Memory<String, Drawable>> memoryCacheProvider) {
    return new AppModule_ProvideSyncImageProviderFactory(module, contextProvider, memoryCacheProvider);
  }
}
