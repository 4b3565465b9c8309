/*
 * Gives a LoginChooserView's prefs field a RenriVikPrefs taken from the stored provider. create
 * and the constructor only keep the provider, and each injection calls its get once.
 */
package com.renrivik.view;

import com.renrivik.pref.RenriVikPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginChooserView_MembersInjector
    implements MembersInjector<LoginChooserView> {
  private final Provider<RenriVikPrefs> prefsProvider;

  public LoginChooserView_MembersInjector(Provider<RenriVikPrefs> prefsProvider) {  
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<LoginChooserView> create(Provider<RenriVikPrefs> prefsProvider) {  
      return new LoginChooserView_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(LoginChooserView instance) {
    // A null view fails here with NullPointerException, while injectPrefs has no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.prefs = prefsProvider.get();
  }

  public static void injectPrefs(LoginChooserView instance, Provider<RenriVikPrefs> prefsProvider) {  
    instance.prefs = prefsProvider.get();
  }
}
