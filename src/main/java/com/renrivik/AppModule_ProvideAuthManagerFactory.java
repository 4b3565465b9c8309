/*
 * Returns the AuthenticationManager taken from the HttpApi supplied by its Provider, via
 * AppModule.provideAuthManager.
 */
package com.renrivik;

import com.renrivik.api.HttpApi;
import com.renrivik.services.AuthenticationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideAuthManagerFactory implements Factory<AuthenticationManager> {
  private final AppModule module;
  private final Provider<HttpApi> apiProvider;

  public AppModule_ProvideAuthManagerFactory(AppModule module, Provider<HttpApi> apiProvider) {  
    assert module != null;
    this.module = module;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  @Override
  public AuthenticationManager get() {  
    // The module only reads the manager from the api, so a null manager there surfaces here as a
    // NullPointerException from checkNotNull.
    return Preconditions.checkNotNull(
        module.provideAuthManager(apiProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthenticationManager> create(AppModule module, Provider<HttpApi> apiProvider) {  
    return new AppModule_ProvideAuthManagerFactory(module, apiProvider);
  }
}
