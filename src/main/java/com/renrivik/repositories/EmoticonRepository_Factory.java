/*
 * Dagger factory that creates a new EmoticonRepository each time get() is called, using the
 * application and cache taken from its providers. The asserts reject null providers only when
 * assertions are enabled, and create() is the static entry point that wraps the two providers.
 */
package com.renrivik.repositories;

import com.renrivik.RenriVikApplication;
import com.renrivik.hipstor.Hipstor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmoticonRepository_Factory implements Factory<EmoticonRepository> {
  private final Provider<RenriVikApplication> applicationProvider;
  private final Provider<Hipstor> cacheProvider;

  public EmoticonRepository_Factory(
      Provider<RenriVikApplication> applicationProvider, Provider<Hipstor> cacheProvider) {    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public EmoticonRepository get() {    
    return new EmoticonRepository(applicationProvider.get(), cacheProvider.get());
  }

  public static Factory<EmoticonRepository> create(
      Provider<RenriVikApplication> applicationProvider, Provider<Hipstor> cacheProvider) {    
    return new EmoticonRepository_Factory(applicationProvider, cacheProvider);
  }
}
