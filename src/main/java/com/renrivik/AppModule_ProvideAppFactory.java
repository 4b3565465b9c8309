/*
 * Each get call asks the module for the application object and throws a NullPointerException if
 * the module returns null. create wraps the given module in a new factory.
 */
package com.renrivik;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAppFactory implements Factory<RenriVikApplication> {
  private final AppModule module;

  public AppModule_ProvideAppFactory(final AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RenriVikApplication get() {
    return Preconditions.checkNotNull(
        module.provideApp(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RenriVikApplication> create(final AppModule module) {
    return new AppModule_ProvideAppFactory(module);
  }
}
