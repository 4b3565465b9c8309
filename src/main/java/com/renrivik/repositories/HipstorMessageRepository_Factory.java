/*
 * Dagger factory that builds a new HipstorMessageRepository from the provided Hipstor on every
 * get() call. The null assert runs only when assertions are enabled.
 */
package com.renrivik.repositories;

import com.renrivik.hipstor.Hipstor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HipstorMessageRepository_Factory implements Factory<HipstorMessageRepository> {
  private final Provider<Hipstor> hipstorProvider;

  public HipstorMessageRepository_Factory(
      Provider<Hipstor> hipstorProvider) {    assert hipstorProvider != null;
    this.hipstorProvider = hipstorProvider;
  }

  @Override
  public HipstorMessageRepository get() {    
    return new HipstorMessageRepository(hipstorProvider.get());
  }

  public static Factory<HipstorMessageRepository> create(
      Provider<Hipstor> hipstorProvider) {    
    return new HipstorMessageRepository_Factory(hipstorProvider);
  }
}
