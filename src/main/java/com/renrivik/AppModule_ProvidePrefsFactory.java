/*
 * Wraps AppModule.providePrefs as a Factory for RenriVikPrefs, holding its Context dependency as a
 * Provider, the same shape as the other Context-based factories in this package.
 */
package com.renrivik;

import android.content.Context;

import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds RenriVikPrefs from the Context supplied when get() runs, not when the factory is created.
 */
public final class AppModule_ProvidePrefsFactory implements Factory<RenriVikPrefs> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvidePrefsFactory(
      final AppModule module, final Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    // The Provider itself is stored, not a Context; with assertions disabled a null one is
    // accepted and throws at get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public RenriVikPrefs get() {
    // A null RenriVikPrefs from the module raises NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.providePrefs(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RenriVikPrefs> create(
      final AppModule module, final Provider<Context> contextProvider) {
    return new AppModule_ProvidePrefsFactory(module, contextProvider);
  }
}
