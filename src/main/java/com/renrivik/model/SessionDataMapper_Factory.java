/*
 * A Dagger factory that builds a new SessionDataMapper on every get call. It asks the injected
 * provider for SimpleCrypto at that moment, not when the factory is created.
 */
package com.renrivik.model;

import com.renrivik.crypto.SimpleCrypto;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionDataMapper_Factory implements Factory<SessionDataMapper> {
  private final Provider<SimpleCrypto> cryptoProvider;

  public SessionDataMapper_Factory(Provider<SimpleCrypto> cryptoProvider) {  
    // The assert runs only when Java assertions are enabled.
    assert cryptoProvider != null;
    this.cryptoProvider = cryptoProvider;
  }

  @Override
  public SessionDataMapper get() {  
    return new SessionDataMapper(cryptoProvider.get());
  }

  /**
   * A static entry point that wraps the provider in a new factory.
   */
  public static Factory<SessionDataMapper> create(Provider<SimpleCrypto> cryptoProvider) {  
    return new SessionDataMapper_Factory(cryptoProvider);
  }
}
