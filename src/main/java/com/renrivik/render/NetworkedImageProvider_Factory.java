/*
 * Builds a NetworkedImageProvider from a context, a drawable cache and a bitmap downloader, each
 * taken from its own provider, then runs the members injector on the new instance. create is the
 * static entry point that bundles the four providers into a factory.
 */
package com.renrivik.render;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renrivik.data.Cache;
import com.renrivik.net.BitmapDownloader;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class NetworkedImageProvider_Factory implements Factory<NetworkedImageProvider> {
  /**
   * Applied to each instance after construction, for field injection.
   */
  private final MembersInjector<NetworkedImageProvider> networkedImageProviderMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<Cache.Memory<String, Drawable>> cacheProvider;
  private final Provider<BitmapDownloader> downloaderProvider;

  public NetworkedImageProvider_Factory(MembersInjector<NetworkedImageProvider> networkedImageProviderMembersInjector, Provider<Context> contextProvider, Provider<Cache.Memory<String, Drawable>> cacheProvider, Provider<BitmapDownloader> downloaderProvider) {  
    assert networkedImageProviderMembersInjector != null;
    this.networkedImageProviderMembersInjector = networkedImageProviderMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
    assert downloaderProvider != null;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public NetworkedImageProvider get() {
    // Each get makes a new object and asks every provider again. Constructor arguments are
    // resolved first, and field injection runs on the finished instance afterwards.
    return MembersInjectors.injectMembers(networkedImageProviderMembersInjector, new NetworkedImageProvider(contextProvider.get(), cacheProvider.get(), downloaderProvider.get()));
  }

  public static Factory<NetworkedImageProvider> create(MembersInjector<NetworkedImageProvider> networkedImageProviderMembersInjector, Provider<Context> contextProvider, Provider<Cache.Memory<String, Drawable>> cacheProvider, Provider<BitmapDownloader> downloaderProvider) {  
      return new NetworkedImageProvider_Factory(networkedImageProviderMembersInjector, contextProvider, cacheProvider, downloaderProvider);
  }
}
