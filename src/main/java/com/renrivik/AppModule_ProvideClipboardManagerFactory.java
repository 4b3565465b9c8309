/*
 * Supplies the clipboard service: each get call fetches a context from its provider and passes it
 * to the module. A null result throws a NullPointerException with the message shown.
 */
package com.renrivik;

import android.content.ClipboardManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideClipboardManagerFactory implements Factory<ClipboardManager> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideClipboardManagerFactory(final AppModule module, final Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ClipboardManager get() {
    // The context is fetched again on every call; whether the service is new each time or shared
    // is up to the module.
    return Preconditions.checkNotNull(
        module.provideClipboardManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ClipboardManager> create(final AppModule module, final Provider<Context> contextProvider) {
    return new AppModule_ProvideClipboardManagerFactory(module, contextProvider);
  }
}
