/*
 * Supplies the BitmapDownloader on request by fetching the Context and GlideUtils from their
 * Providers and passing them to AppModule.provideBitmapDownloader, which builds a Glide-backed
 * downloader.
 */
package com.renrivik;

import android.content.Context;

import com.renrivik.net.BitmapDownloader;
import com.renrivik.util.GlideUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideBitmapDownloaderFactory implements Factory<BitmapDownloader> {
  private final AppModule module;
  private final Provider<Context> contextProvider;
  private final Provider<GlideUtils> glideUtilsProvider;

  public AppModule_ProvideBitmapDownloaderFactory(AppModule module, Provider<Context> contextProvider, Provider<GlideUtils> glideUtilsProvider) {  
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert glideUtilsProvider != null;
    this.glideUtilsProvider = glideUtilsProvider;
  }

  @Override
  public BitmapDownloader get() {  
    // Each call repeats both Provider lookups and builds a new downloader; a null return fails
    // checkNotNull with the message below.
    return Preconditions.checkNotNull(
        module.provideBitmapDownloader(contextProvider.get(), glideUtilsProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BitmapDownloader> create(AppModule module, Provider<Context> contextProvider, Provider<GlideUtils> glideUtilsProvider) {  
    return new AppModule_ProvideBitmapDownloaderFactory(module, contextProvider, glideUtilsProvider);
  }
}
