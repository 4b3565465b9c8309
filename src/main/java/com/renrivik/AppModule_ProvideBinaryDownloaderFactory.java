/*
 * Produces the BinaryDownloader: get() fetches the default OkHttpClient and the Context, then
 * AppModule.provideBinaryDownloader picks, from the cert-validation preference read at that call,
 * which client the downloader wraps.
 */
package com.renrivik;

import android.content.Context;

import com.renrivik.data.BinaryDownloader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideBinaryDownloaderFactory implements Factory<BinaryDownloader> {
  private final AppModule module;
  private final Provider<OkHttpClient> clientProvider;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideBinaryDownloaderFactory(AppModule module, Provider<OkHttpClient> clientProvider, Provider<Context> contextProvider) {  
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public BinaryDownloader get() {  
    // The default client is fetched even when the preference leads the module to build a different
    // client, so its Provider runs on every get().
    return Preconditions.checkNotNull(
        module.provideBinaryDownloader(clientProvider.get(), contextProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BinaryDownloader> create(AppModule module, Provider<OkHttpClient> clientProvider, Provider<Context> contextProvider) {  
    return new AppModule_ProvideBinaryDownloaderFactory(module, clientProvider, contextProvider);
  }
}
