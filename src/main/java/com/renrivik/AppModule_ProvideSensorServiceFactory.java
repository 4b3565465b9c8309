/*
 * Supplies Android's SensorManager via AppModule.provideSensorService, passing the Context the
 * injected Provider returns when get() is called.
 */
package com.renrivik;

import android.content.Context;
import android.hardware.SensorManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSensorServiceFactory implements Factory<SensorManager> {
  private final AppModule module;
  private final Provider<Context> contextProvider;

  public AppModule_ProvideSensorServiceFactory(
      final AppModule module, final Provider<Context> contextProvider) {
    // Asserts are skipped unless enabled, so a null module or contextProvider would only fail once
    // get() dereferences it.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SensorManager get() {
    // If the module returns null, this call throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideSensorService(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SensorManager> create(
      final AppModule module, final Provider<Context> contextProvider) {
    return new AppModule_ProvideSensorServiceFactory(module, contextProvider);
  }
}
