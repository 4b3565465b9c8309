/*
 * Dagger MembersInjector that sets the appState field of a ShareTargetSelectionDialog from an
 * AppStateManager provider, either through injectMembers or through the static injectAppState.
 */
package com.renrivik.fragment;

import com.renrivik.services.AppStateManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareTargetSelectionDialog_MembersInjector implements MembersInjector<ShareTargetSelectionDialog> {
  private final Provider<AppStateManager> appStateProvider;

  /**
   * This null check runs only when assertions are enabled.
   */
  public ShareTargetSelectionDialog_MembersInjector(Provider<AppStateManager> appStateProvider) {  
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
  }

  public static MembersInjector<ShareTargetSelectionDialog> create(Provider<AppStateManager> appStateProvider) {  
      return new ShareTargetSelectionDialog_MembersInjector(appStateProvider);
  }

  @Override
  public void injectMembers(ShareTargetSelectionDialog instance) {  
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() on each injection, so the AppStateManager instance depends on the provider's
    // scoping.
    instance.appState = appStateProvider.get();
  }

  public static void injectAppState(ShareTargetSelectionDialog instance, Provider<AppStateManager> appStateProvider) {
    instance.appState = appStateProvider.get();
  }
}
