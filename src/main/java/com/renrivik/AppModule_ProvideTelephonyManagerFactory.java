/*
 * Supplies Android's TelephonyManager from AppModule.provideTelephonyManager, passing the Context
 * taken from the injected Provider at get() time.
 */
package com.renrivik;

import android.content.Context;
import android.telephony.TelephonyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideTelephonyManagerFactory
    implements Factory<TelephonyManager> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideTelephonyManagerFactory(
      final AppModule module, final Provider<Context> contextProvider) {
    // These checks only run with assertions enabled; otherwise a null is stored and fails when
    // get() uses it.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public TelephonyManager get() {
    // The module is called on each get(); a null TelephonyManager throws NullPointerException
    // rather than being returned.
    return Preconditions.checkNotNull(
        module.provideTelephonyManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TelephonyManager> create(
      final AppModule module, final Provider<Context> contextProvider) {
    return new AppModule_ProvideTelephonyManagerFactory(module, contextProvider);
  }
}
