/*
 * Supplies the input method service: each get call fetches a context from its provider and hands
 * it to the module. A null result throws a NullPointerException instead of being returned.
 */
package com.renrivik;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideInputMethodManagerFactory implements Factory<InputMethodManager> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideInputMethodManagerFactory(final AppModule module, final Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public InputMethodManager get() {
    // The context is fetched once per call, just before the module is asked.
    return Preconditions.checkNotNull(
        module.provideInputMethodManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<InputMethodManager> create(final AppModule module, final Provider<Context> contextProvider) {
    return new AppModule_ProvideInputMethodManagerFactory(module, contextProvider);
  }
}
