/*
 * Sets the single AuthenticationManager field of a LoginActivity from a Dagger provider. This
 * happens either through injectMembers on an injector built once around the provider, or through
 * the static injectAuthManager with a provider the caller passes in. Only injectMembers rejects a
 * null activity up front.
 */
package com.renrivik.login;

import com.renrivik.services.AuthenticationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<AuthenticationManager> authManagerProvider;

  public LoginActivity_MembersInjector(Provider<AuthenticationManager> authManagerProvider) {
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<AuthenticationManager> authManagerProvider) {
    return new LoginActivity_MembersInjector(authManagerProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.authManager = authManagerProvider.get();
  }

  public static void injectAuthManager(
      LoginActivity instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }
}
