/*
 * Supplies a SamlClient built by AppModule.provideSamlClient from the AuthMechanismsService that
 * the injected Provider returns on each get().
 */
package com.renrivik;

import com.renrivik.client.SamlClient;
import com.renrivik.http.service.AuthMechanismsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideSamlClientFactory implements Factory<SamlClient> {
  private final AppModule module;
  private final Provider<AuthMechanismsService> authMechanismsServiceProvider;

  public AppModule_ProvideSamlClientFactory(
      final AppModule module,
      final Provider<AuthMechanismsService> authMechanismsServiceProvider) {
    // Assertions apply only when enabled, so a null argument may be stored and then fail as a
    // NullPointerException at the first get().
    assert module != null;
    this.module = module;
    assert authMechanismsServiceProvider != null;
    this.authMechanismsServiceProvider = authMechanismsServiceProvider;
  }

  @Override
  public SamlClient get() {
    // The service is requested before the module call, and a null SamlClient throws
    // NullPointerException instead of reaching the caller.
    return Preconditions.checkNotNull(
        module.provideSamlClient(authMechanismsServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SamlClient> create(
      final AppModule module,
      final Provider<AuthMechanismsService> authMechanismsServiceProvider) {
    return new AppModule_ProvideSamlClientFactory(module, authMechanismsServiceProvider);
  }
}
