/*
 * Each get call asks the module for an HTTP client and throws a NullPointerException if the module
 * gives null. create builds a new factory for the given module.
 */
package com.renrivik;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideOkClientFactory implements Factory<OkHttpClient> {
  private final AppModule module;

  public AppModule_ProvideOkClientFactory(final AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideOkClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(final AppModule module) {
    return new AppModule_ProvideOkClientFactory(module);
  }
}
