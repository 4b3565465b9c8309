/*
 * Dagger MembersInjector for SettingsFragment that fills its app, prefs and api fields from three
 * providers. injectMembers sets all three fields at once, and the static injectX methods each set
 * one field from a provider they are given.
 */
package com.renrivik.fragment;

import com.renrivik.RenriVikApplication;
import com.renrivik.api.HttpApi;
import com.renrivik.pref.RenriVikPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<HttpApi> apiProvider;

  /**
   * These null checks run only when assertions are enabled; otherwise a null provider is kept and
   * fails on its first get().
   */
  public SettingsFragment_MembersInjector(Provider<RenriVikApplication> appProvider, Provider<RenriVikPrefs> prefsProvider, Provider<HttpApi> apiProvider) {  
    assert appProvider != null;
    this.appProvider = appProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<SettingsFragment> create(Provider<RenriVikApplication> appProvider, Provider<RenriVikPrefs> prefsProvider, Provider<HttpApi> apiProvider) {  
      return new SettingsFragment_MembersInjector(appProvider, prefsProvider, apiProvider);
  }

  /**
   * Asks each provider for a value on every call, so whether instances are shared depends on how
   * the providers are scoped.
   */
  @Override
  public void injectMembers(SettingsFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.app = appProvider.get();
    instance.prefs = prefsProvider.get();
    instance.api = apiProvider.get();
  }

  /**
   * Sets only the app field, leaving prefs and api untouched.
   */
  public static void injectApp(SettingsFragment instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectPrefs(SettingsFragment instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectApi(SettingsFragment instance, Provider<HttpApi> apiProvider) {
    instance.api = apiProvider.get();
  }
}
