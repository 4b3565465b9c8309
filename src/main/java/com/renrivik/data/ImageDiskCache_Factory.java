/*
 * Dagger-style factory that builds a new ImageDiskCache from a context and a decoder on every
 * get(), and each new instance opens the disk cache again in the background.
 */
package com.renrivik.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageDiskCache_Factory implements Factory<ImageDiskCache> {
  private final Provider<Context> contextProvider;
  private final Provider<EmoticonDecoder> decoderProvider;

  /**
   * The asserts take effect only when assertions are enabled.
   */
  public ImageDiskCache_Factory(
      Provider<Context> contextProvider,
      Provider<EmoticonDecoder> decoderProvider) {  assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert decoderProvider != null;
    this.decoderProvider = decoderProvider;
  }

  @Override
  public ImageDiskCache get() {  
    return new ImageDiskCache(
        contextProvider.get(), decoderProvider.get());
  }

  public static Factory<ImageDiskCache> create(
      Provider<Context> contextProvider,
      Provider<EmoticonDecoder> decoderProvider) {  return new ImageDiskCache_Factory(contextProvider, decoderProvider);
  }
}
