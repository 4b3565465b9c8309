/*
 * Dagger-style factory that builds a new ImageMemoryCache from the activity manager on every
 * get(), so each call gets its own separate LRU store.
 */
package com.renrivik.data;

import android.app.ActivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ImageMemoryCache_Factory implements Factory<ImageMemoryCache> {
  private final Provider<ActivityManager> actMgrProvider;

  public ImageMemoryCache_Factory(
      Provider<ActivityManager> actMgrProvider) {  assert actMgrProvider != null;
    this.actMgrProvider = actMgrProvider;
  }

  @Override
  public ImageMemoryCache get() {  
    return new ImageMemoryCache(
        actMgrProvider.get());
  }

  public static Factory<ImageMemoryCache> create(
      Provider<ActivityManager> actMgrProvider) {  return new ImageMemoryCache_Factory(actMgrProvider);
  }
}
