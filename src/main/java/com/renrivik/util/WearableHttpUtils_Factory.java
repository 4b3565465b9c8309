/*
 * Dagger factory for WearableHttpUtils that stores three providers and builds a new instance from
 * them on each get.
 */
package com.renrivik.util;

import com.renrivik.api.HttpApi;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WearableHttpUtils_Factory implements Factory<WearableHttpUtils> {
  private final Provider<AuthenticationManager> authManagerProvider;
  private final Provider<HttpApi> httpApiProvider;
  private final Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider;

  public WearableHttpUtils_Factory(Provider<AuthenticationManager> authManagerProvider, Provider<HttpApi> httpApiProvider, Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider) {  
    // These null checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, at get.
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert httpApiProvider != null;
    this.httpApiProvider = httpApiProvider;
    assert renriVikNotificationManagerProvider != null;
    this.renriVikNotificationManagerProvider = renriVikNotificationManagerProvider;
  }

  @Override
  public WearableHttpUtils get() {  
    // Takes one value from each provider per call, in constructor order. Whether a provider
    // returns a shared or fresh object is up to that provider.
    return new WearableHttpUtils(authManagerProvider.get(), httpApiProvider.get(), renriVikNotificationManagerProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor.
   */
  public static Factory<WearableHttpUtils> create(Provider<AuthenticationManager> authManagerProvider, Provider<HttpApi> httpApiProvider, Provider<RenriVikNotificationManager> renriVikNotificationManagerProvider) {  
    return new WearableHttpUtils_Factory(authManagerProvider, httpApiProvider, renriVikNotificationManagerProvider);
  }
}

 // end of class WearableHttpUtils_Factory
