/*
 * Dagger factory for FetchManager. It keeps a provider for each of the four constructor arguments
 * and builds a new FetchManager from their current values on every get() call.
 */
package com.renrivik.services.readstate;

import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.repositories.AutoJoinRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FetchManager_Factory implements Factory<FetchManager> {
  private final Provider<HttpApi> apiProvider;
  private final Provider<AutoJoinRepository> autoJoinRepositoryProvider;
  private final Provider<MessageHistoryUtility> historyUtilityProvider;
  private final Provider<RenriVikApplication> appProvider;

  public FetchManager_Factory(Provider<HttpApi> apiProvider, Provider<AutoJoinRepository> autoJoinRepositoryProvider, Provider<MessageHistoryUtility> historyUtilityProvider, Provider<RenriVikApplication> appProvider) {  
    // The asserts catch a null provider only when assertions are enabled; otherwise the null shows
    // up as a NullPointerException on the first get().
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert autoJoinRepositoryProvider != null;
    this.autoJoinRepositoryProvider = autoJoinRepositoryProvider;
    assert historyUtilityProvider != null;
    this.historyUtilityProvider = historyUtilityProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public FetchManager get() {  
    // Argument order matches FetchManager's constructor: api, auto-join repository, history
    // utility, then the application.
    return new FetchManager(apiProvider.get(), autoJoinRepositoryProvider.get(), historyUtilityProvider.get(), appProvider.get());
  }

  /**
   * Equivalent to calling the constructor; no FetchManager instance is cached.
   */
  public static Factory<FetchManager> create(Provider<HttpApi> apiProvider, Provider<AutoJoinRepository> autoJoinRepositoryProvider, Provider<MessageHistoryUtility> historyUtilityProvider, Provider<RenriVikApplication> appProvider) {  
    return new FetchManager_Factory(apiProvider, autoJoinRepositoryProvider, historyUtilityProvider, appProvider);
  }
}
