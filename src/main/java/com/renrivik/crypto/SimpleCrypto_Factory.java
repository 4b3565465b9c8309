/*
 * Makes a new SimpleCrypto on every get() call, using whatever context the provider returns. Each
 * SimpleCrypto caches its own salt, so instances made here do not share that cache.
 */
package com.renrivik.crypto;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SimpleCrypto_Factory implements Factory<SimpleCrypto> {
  private final Provider<Context> contextProvider;

  public SimpleCrypto_Factory(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SimpleCrypto get() {  
    return new SimpleCrypto(contextProvider.get());
  }

  public static Factory<SimpleCrypto> create(Provider<Context> contextProvider) {  
    return new SimpleCrypto_Factory(contextProvider);
  }
}
