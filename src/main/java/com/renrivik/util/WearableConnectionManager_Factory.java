/*
 * Dagger factory that builds a WearableConnectionManager from a Context provider.
 */
package com.renrivik.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WearableConnectionManager_Factory implements Factory<WearableConnectionManager> {
  private final Provider<Context> contextProvider;

  public WearableConnectionManager_Factory(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public WearableConnectionManager get() {  
    // Each get makes a new instance with a Context taken from the provider at that moment.
    return new WearableConnectionManager(contextProvider.get());
  }

  public static Factory<WearableConnectionManager> create(Provider<Context> contextProvider) {  
    return new WearableConnectionManager_Factory(contextProvider);
  }
}

 // end of class WearableConnectionManager_Factory
