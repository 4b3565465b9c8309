/*
 * Builds the async ImageProvider on request: get() fetches the Context, the Drawable memory cache
 * and the BitmapDownloader from their Providers, in that order, and passes them to
 * AppModule.provideAsyncImageProvider.
 */
package com.renrivik;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrivik.data.Cache;
import com.renrivik.net.BitmapDownloader;
import com.renrivik.renderEngine.ImageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAsyncImageProviderFactory implements Factory<ImageProvider> {
  private final AppModule module;
  private final Provider<Context> contextProvider;
  /**
   * Supplies the same Cache.Memory type the sync image provider uses; whether both receive one
   * instance depends on the Provider passed in.
   */
  private final Provider<Cache.Memory<String,Drawable>> cacheProvider;
  private final Provider<BitmapDownloader> downloaderProvider;

  public AppModule_ProvideAsyncImageProviderFactory(AppModule module, Provider<Context> contextProvider, Provider<Cache.Memory<String,Drawable>> cacheProvider, Provider<BitmapDownloader> downloaderProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
    assert downloaderProvider != null;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public ImageProvider get() {  
    // Each call fetches fresh values from the three Providers and calls the module again; a null
    // result makes checkNotNull throw with the given message.
    return Preconditions.checkNotNull(
        module.provideAsyncImageProvider(contextProvider.get(), cacheProvider.get(), downloaderProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageProvider> create(AppModule module, Provider<Context> contextProvider, Provider<Cache.Memory<String,Drawable>> cacheProvider, Provider<BitmapDownloader> downloaderProvider) {  
    return new AppModule_ProvideAsyncImageProviderFactory(module, contextProvider, cacheProvider, downloaderProvider);
  }
}
