/*
 * Each get call returns the module's context, and throws a NullPointerException when the module
 * gives null. create builds a new factory for the given module.
 */
package com.renrivik;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideContextFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ProvideContextFactory(final AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(final AppModule module) {
    return new AppModule_ProvideContextFactory(module);
  }
}
