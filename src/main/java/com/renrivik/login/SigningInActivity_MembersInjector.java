/*
 * Fills the authManager, prefs and app fields of a SigningInActivity from three Dagger providers.
 * The constructor, normally reached through create, stores the providers, with null checks that
 * run only when assertions are enabled. injectMembers throws NullPointerException for a null
 * activity and otherwise assigns each field from its provider's get, in declaration order. The
 * static inject methods each set one field from a given provider without that null check. Fields
 * are assigned directly, so they must stay package-visible in the activity.
 */
package com.renrivik.login;

import com.renrivik.RenriVikApplication;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SigningInActivity_MembersInjector implements MembersInjector<SigningInActivity> {
  private final Provider<AuthenticationManager> authManagerProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<RenriVikApplication> appProvider;

  public SigningInActivity_MembersInjector(
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikApplication> appProvider) {  
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;  
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;  
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  public static MembersInjector<SigningInActivity> create(
      Provider<AuthenticationManager> authManagerProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<RenriVikApplication> appProvider) {  
    return new SigningInActivity_MembersInjector(authManagerProvider, prefsProvider, appProvider);
  }

  @Override
  public void injectMembers(SigningInActivity instance) {  
    // The check comes before any get call, so a null activity triggers no provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.authManager = authManagerProvider.get();  
    instance.prefs = prefsProvider.get();  
    instance.app = appProvider.get();
  }

  /**
   * Assigns authManager alone; a null instance fails on the assignment itself rather than with the
   * message used by injectMembers.
   */
  public static void injectAuthManager(SigningInActivity instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }

  public static void injectPrefs(SigningInActivity instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectApp(SigningInActivity instance, Provider<RenriVikApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
