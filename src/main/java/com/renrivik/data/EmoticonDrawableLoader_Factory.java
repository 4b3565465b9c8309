/*
 * Dagger-style factory that builds an EmoticonDrawableLoader from seven providers. It holds the
 * providers, and on each get() it asks every provider for a value and passes the values to the
 * loader's constructor. As a result, each call constructs a new loader, and that loader subscribes
 * to the emoticon repository as part of its construction.
 */
package com.renrivik.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrivik.repositories.EmoticonRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmoticonDrawableLoader_Factory implements Factory<EmoticonDrawableLoader> {
  private final Provider<EmoticonDecoder> decoderProvider;
  private final Provider<Context> contextProvider;
  private final Provider<BinaryDownloader> downloaderProvider;
  private final Provider<Cache.Memory<String, Drawable>> memCacheProvider;
  private final Provider<ImageDiskCache> diskCacheProvider;
  private final Provider<EmoticonUrlResolver> urlProvider;
  private final Provider<EmoticonRepository> emoticonRepoProvider;

  /**
   * Each assert rejects a null provider only when the JVM runs with assertions enabled; otherwise
   * a null provider is stored and fails later, inside get().
   */
  public EmoticonDrawableLoader_Factory(
      Provider<EmoticonDecoder> decoderProvider,
      Provider<Context> contextProvider,
      Provider<BinaryDownloader> downloaderProvider,
      Provider<Cache.Memory<String, Drawable>> memCacheProvider,
      Provider<ImageDiskCache> diskCacheProvider,
      Provider<EmoticonUrlResolver> urlProvider,
      Provider<EmoticonRepository> emoticonRepoProvider) {  assert decoderProvider != null;
    this.decoderProvider = decoderProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert downloaderProvider != null;
    this.downloaderProvider = downloaderProvider;
    assert memCacheProvider != null;
    this.memCacheProvider = memCacheProvider;
    assert diskCacheProvider != null;
    this.diskCacheProvider = diskCacheProvider;
    assert urlProvider != null;
    this.urlProvider = urlProvider;
    assert emoticonRepoProvider != null;
    this.emoticonRepoProvider = emoticonRepoProvider;
  }

  /**
   * Fetches a value from all seven providers on every call, in the order of the loader
   * constructor's parameters.
   */
  @Override
  public EmoticonDrawableLoader get() {  
    return new EmoticonDrawableLoader(
        decoderProvider.get(), contextProvider.get(), downloaderProvider.get(), memCacheProvider.get(), diskCacheProvider.get(), urlProvider.get(), emoticonRepoProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor and returns the factory through its
   * Factory interface.
   */
  public static Factory<EmoticonDrawableLoader> create(
      Provider<EmoticonDecoder> decoderProvider,
      Provider<Context> contextProvider,
      Provider<BinaryDownloader> downloaderProvider,
      Provider<Cache.Memory<String, Drawable>> memCacheProvider,
      Provider<ImageDiskCache> diskCacheProvider,
      Provider<EmoticonUrlResolver> urlProvider,
      Provider<EmoticonRepository> emoticonRepoProvider) {  return new EmoticonDrawableLoader_Factory(decoderProvider, contextProvider, downloaderProvider, memCacheProvider, diskCacheProvider, urlProvider, emoticonRepoProvider);
  }
}
