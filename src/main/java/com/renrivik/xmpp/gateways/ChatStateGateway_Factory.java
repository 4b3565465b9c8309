/*
 * Dagger factory that builds a new ChatStateGateway on each get() call, using the application from
 * the stored provider. The null check on the provider is an assert, so it runs only when
 * assertions are enabled.
 */
package com.renrivik.xmpp.gateways;

import com.renrivik.RenriVikApplication;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatStateGateway_Factory implements Factory<ChatStateGateway> {
  private final Provider<RenriVikApplication> appProvider;

  public ChatStateGateway_Factory(
      Provider<RenriVikApplication> appProvider) {
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public ChatStateGateway get() {
    return new ChatStateGateway(
        appProvider.get());
  }

  public static Factory<ChatStateGateway> create(
      Provider<RenriVikApplication> appProvider) {
    return new ChatStateGateway_Factory(appProvider);
  }
}
