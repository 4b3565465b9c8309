/*
 * Dagger factory for GlideUtils. Each get() pulls an HttpApi from the injected provider and
 * returns a new instance, with no caching between calls.
 */
package com.renrivik.util;

import com.renrivik.api.HttpApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GlideUtils_Factory implements Factory<GlideUtils> {
  private final Provider<HttpApi> apiProvider;

  public GlideUtils_Factory(Provider<HttpApi> apiProvider) {  
    // This check runs only when JVM assertions are enabled.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  @Override
  public GlideUtils get() {    return new GlideUtils(apiProvider.get());  }

  public static Factory<GlideUtils> create(Provider<HttpApi> apiProvider) {      return new GlideUtils_Factory(apiProvider);
  }
}
