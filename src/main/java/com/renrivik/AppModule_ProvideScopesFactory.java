/*
 * Supplies the auth Scopes object returned by AppModule.provideScopes, calling the module on every
 * get().
 */
package com.renrivik;

import com.renrivik.http.model.auth.Scopes;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideScopesFactory implements Factory<Scopes> {
  private final AppModule module;

  public AppModule_ProvideScopesFactory(final AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Scopes get() {
    // A null Scopes value throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideScopes(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Scopes> create(final AppModule module) {
    return new AppModule_ProvideScopesFactory(module);
  }
}
