/*
 * Dagger-style factory that builds a new EmoticonUrlResolver from a context and preferences on
 * every get(). Each new instance loads its own failed-URL store and registers itself with the
 * event bus.
 */
package com.renrivik.data;

import android.content.Context;

import com.renrivik.pref.RenriVikPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmoticonUrlResolver_Factory implements Factory<EmoticonUrlResolver> {
  private final Provider<Context> contextProvider;
  private final Provider<RenriVikPrefs> prefsProvider;

  /**
   * The asserts take effect only when assertions are enabled.
   */
  public EmoticonUrlResolver_Factory(
      Provider<Context> contextProvider,
      Provider<RenriVikPrefs> prefsProvider) {  assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public EmoticonUrlResolver get() {
        return new EmoticonUrlResolver(contextProvider.get(), prefsProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor.
   */
  public static Factory<EmoticonUrlResolver> create(
      Provider<Context> contextProvider,
      Provider<RenriVikPrefs> prefsProvider) {
    return new EmoticonUrlResolver_Factory(contextProvider, prefsProvider);
  }
}
