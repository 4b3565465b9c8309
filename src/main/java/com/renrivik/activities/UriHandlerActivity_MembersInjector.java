/*
 * Fills the four injected fields of a UriHandlerActivity (app state, URI handler, prefs and
 * application) from Dagger providers held since construction. injectMembers calls each provider
 * once per activity, in a fixed order. The static inject methods set a single field from a
 * provider the caller passes in.
 */
package com.renrivik.activities;

import com.renrivik.RenriVikApplication;
import com.renrivik.UriHandler;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AppStateManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UriHandlerActivity_MembersInjector implements MembersInjector<UriHandlerActivity> {
  private final Provider<AppStateManager> appStateProvider;
  private final Provider<UriHandler> uriHandlerProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<RenriVikApplication> appProvider;

  public UriHandlerActivity_MembersInjector(Provider<AppStateManager> appStateProvider, Provider<UriHandler> uriHandlerProvider, Provider<RenriVikPrefs> prefsProvider, Provider<RenriVikApplication> appProvider) {  
    // Java asserts only run when the runtime has assertions enabled. Without them a null provider
    // is stored and fails later, at its first get().
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
    assert uriHandlerProvider != null;
    this.uriHandlerProvider = uriHandlerProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  /**
   * Static factory that forwards to the constructor, so it keeps the same non-null requirement for
   * each provider.
   */
  public static MembersInjector<UriHandlerActivity> create(Provider<AppStateManager> appStateProvider, Provider<UriHandler> uriHandlerProvider, Provider<RenriVikPrefs> prefsProvider, Provider<RenriVikApplication> appProvider) {  
      return new UriHandlerActivity_MembersInjector(appStateProvider, uriHandlerProvider, prefsProvider, appProvider);
  }

  @Override
  public void injectMembers(UriHandlerActivity instance) {  
    // A null activity is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is queried once per call. A provider that returns new objects therefore gives
    // every injected activity its own instance.
    instance.appState = appStateProvider.get();
    instance.uriHandler = uriHandlerProvider.get();
    instance.prefs = prefsProvider.get();
    instance.app = appProvider.get();
  }

  /**
   * Unlike injectMembers, these helpers do no null check, so a null instance fails on the field
   * write.
   */
  public static void injectAppState(UriHandlerActivity instance, Provider<AppStateManager> appStateProvider) {  
    instance.appState = appStateProvider.get();
  }

  public static void injectUriHandler(UriHandlerActivity instance, Provider<UriHandler> uriHandlerProvider) {  
    instance.uriHandler = uriHandlerProvider.get();
  }

  public static void injectPrefs(UriHandlerActivity instance, Provider<RenriVikPrefs> prefsProvider) {  
    instance.prefs = prefsProvider.get();
  }

  public static void injectApp(UriHandlerActivity instance, Provider<RenriVikApplication> appProvider) {  
    instance.app = appProvider.get();
  }
}
