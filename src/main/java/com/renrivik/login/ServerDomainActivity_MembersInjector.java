/*
 * Sets the authManager field of a ServerDomainActivity from a Dagger provider. create wraps the
 * provider in an injector, and injectMembers rejects a null activity and then assigns the
 * provider's result. injectAuthManager does the same assignment without an injector instance and
 * without the null check.
 */
package com.renrivik.login;

import com.renrivik.services.AuthenticationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServerDomainActivity_MembersInjector implements MembersInjector<ServerDomainActivity> {
  private final Provider<AuthenticationManager> authManagerProvider;

  public ServerDomainActivity_MembersInjector(Provider<AuthenticationManager> authManagerProvider) {  
    // Checked only when Java assertions are enabled.
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
  }

  public static MembersInjector<ServerDomainActivity> create(Provider<AuthenticationManager> authManagerProvider) {  
    return new ServerDomainActivity_MembersInjector(authManagerProvider);
  }

  @Override
  public void injectMembers(ServerDomainActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.authManager = authManagerProvider.get();
  }

  public static void injectAuthManager(ServerDomainActivity instance, Provider<AuthenticationManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }
}
