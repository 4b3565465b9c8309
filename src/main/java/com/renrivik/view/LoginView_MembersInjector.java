/*
 * Sets the preferences, authentication manager and crypto fields of a LoginView from three
 * Providers. The constructor stores the providers; their non-null check is only an assert.
 * injectMembers() fills all three fields, and the static inject methods each set one field from
 * the provider they are given.
 */
package com.renrivik.view;

import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginView_MembersInjector implements MembersInjector<LoginView> {
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<AuthenticationManager> authManagerProvider;
  private final Provider<SimpleCrypto> cryptoProvider;

  public LoginView_MembersInjector(Provider<RenriVikPrefs> prefsProvider, Provider<AuthenticationManager> authManagerProvider, Provider<SimpleCrypto> cryptoProvider) {
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert cryptoProvider != null;
    this.cryptoProvider = cryptoProvider;
  }

  public static MembersInjector<LoginView> create(Provider<RenriVikPrefs> prefsProvider, Provider<AuthenticationManager> authManagerProvider, Provider<SimpleCrypto> cryptoProvider) {
    return new LoginView_MembersInjector(prefsProvider, authManagerProvider, cryptoProvider);
  }

  @Override
  public void injectMembers(LoginView instance) {
    // A null view is rejected before any provider is called, so no field is left half set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in a fixed order: prefs, auth manager, crypto. If a provider throws, the
    // fields before it are already set and the later ones keep their old values.
    instance.prefs = prefsProvider.get();
    instance.authManager = authManagerProvider.get();
    instance.crypto = cryptoProvider.get();
  }

  /**
   * Unlike injectMembers, the single-field injectors do not check the instance; a null view fails
   * with a NullPointerException on the assignment.
   */
  public static void injectPrefs(LoginView instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectAuthManager(LoginView instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectCrypto(LoginView instance, Provider<SimpleCrypto> cryptoProvider) {
    instance.crypto = cryptoProvider.get();
  }
}
