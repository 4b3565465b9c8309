/*
 * Gets the AuthMechanismsService by fetching an AuthClient from its Provider and asking the module
 * for that client's service; it sits between the AuthClient binding and the SAML client in the
 * chain.
 */
package com.renrivik;

import com.renrivik.http.AuthClient;
import com.renrivik.http.service.AuthMechanismsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAuthMechanismsServiceFactory implements Factory<AuthMechanismsService> {
  private final AppModule module;
  private final Provider<AuthClient> authClientProvider;

  public AppModule_ProvideAuthMechanismsServiceFactory(AppModule module, Provider<AuthClient> authClientProvider) {  
    assert module != null;
    this.module = module;
    assert authClientProvider != null;
    this.authClientProvider = authClientProvider;
  }

  @Override
  public AuthMechanismsService get() {  
    // Each get() pulls a client from the Provider, so unless that Provider reuses one instance a
    // new AuthClient is built per call.
    return Preconditions.checkNotNull(
        module.provideAuthMechanismsService(authClientProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthMechanismsService> create(AppModule module, Provider<AuthClient> authClientProvider) {  
    return new AppModule_ProvideAuthMechanismsServiceFactory(module, authClientProvider);
  }
}
