/*
 * Supplies a FeaturesClient by calling AppModule.provideFeaturesClient on every get(), with no
 * other inputs and no caching.
 */
package com.renrivik;

import com.renrivik.client.FeaturesClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideFeaturesClientFactory implements Factory<FeaturesClient> {
  private final AppModule module;

  public AppModule_ProvideFeaturesClientFactory(final AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public FeaturesClient get() {
    // Preconditions.checkNotNull turns a null return from the module into a NullPointerException
    // carrying this message, so callers never receive null.
    return Preconditions.checkNotNull(
        module.provideFeaturesClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FeaturesClient> create(final AppModule module) {
    return new AppModule_ProvideFeaturesClientFactory(module);
  }
}
