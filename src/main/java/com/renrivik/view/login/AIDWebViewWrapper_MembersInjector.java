/*
 * Dagger members injector that assigns the scopes and prefs fields of AIDWebViewWrapper from their
 * providers. The fields are package-private, so this class in the same package can set them
 * directly. injectMembers sets both after rejecting null; each static method sets a single field.
 */
package com.renrivik.view.login;

import com.renrivik.http.model.auth.Scopes;
import com.renrivik.pref.RenriVikPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AIDWebViewWrapper_MembersInjector
    implements MembersInjector<AIDWebViewWrapper> {
  private final Provider<Scopes> scopesProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  public AIDWebViewWrapper_MembersInjector(
      Provider<Scopes> scopesProvider, Provider<RenriVikPrefs> prefsProvider) {
    assert scopesProvider != null;
    this.scopesProvider = scopesProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<AIDWebViewWrapper> create(
      Provider<Scopes> scopesProvider, Provider<RenriVikPrefs> prefsProvider) {
    return new AIDWebViewWrapper_MembersInjector(scopesProvider, prefsProvider);
  }

  @Override
  public void injectMembers(AIDWebViewWrapper instance) {
    // Fails with an explicit message instead of on the first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.scopes = scopesProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * Static single-field variants read their provider once per call and perform no null check on
   * the instance.
   */
  public static void injectScopes(AIDWebViewWrapper instance, Provider<Scopes> scopesProvider) {
    instance.scopes = scopesProvider.get();
  }

  public static void injectPrefs(AIDWebViewWrapper instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }
}
