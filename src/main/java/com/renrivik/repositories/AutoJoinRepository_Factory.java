/*
 * Dagger factory that builds a new AutoJoinRepository on each get() call, taking the cache and the
 * application from their providers at that moment. The asserts reject null providers only when
 * assertions are enabled.
 */
package com.renrivik.repositories;

import com.renrivik.RenriVikApplication;
import com.renrivik.hipstor.Hipstor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AutoJoinRepository_Factory implements Factory<AutoJoinRepository> {
  private final Provider<Hipstor> cacheProvider;
  private final Provider<RenriVikApplication> appProvider;

  public AutoJoinRepository_Factory(
      Provider<Hipstor> cacheProvider, Provider<RenriVikApplication> appProvider) {    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public AutoJoinRepository get() {    
    return new AutoJoinRepository(cacheProvider.get(), appProvider.get());
  }

  public static Factory<AutoJoinRepository> create(
      Provider<Hipstor> cacheProvider, Provider<RenriVikApplication> appProvider) {    
    return new AutoJoinRepository_Factory(cacheProvider, appProvider);
  }
}
