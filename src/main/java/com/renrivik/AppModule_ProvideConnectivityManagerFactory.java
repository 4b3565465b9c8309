/*
 * Supplies the connectivity service: each get call fetches a context from its provider and passes
 * it to the module. A null result throws a NullPointerException instead of being returned.
 */
package com.renrivik;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideConnectivityManagerFactory(final AppModule module, final Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityManager get() {
    // The context provider is asked on every call; any caching is up to the module.
    return Preconditions.checkNotNull(
        module.provideConnectivityManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ConnectivityManager> create(final AppModule module, final Provider<Context> contextProvider) {
    return new AppModule_ProvideConnectivityManagerFactory(module, contextProvider);
  }
}
