/*
 * Exposes a PresenceGateway as a PacketGateway by passing the instance from the injected Provider
 * to AppModule.providePresenceGateway; it produces the same PacketGateway type as the message
 * gateway factory.
 */
package com.renrivik;

import com.renrivik.xmpp.gateways.PacketGateway;
import com.renrivik.xmpp.gateways.PresenceGateway;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePresenceGatewayFactory implements Factory<PacketGateway> {
  private final AppModule module;
  private final Provider<PresenceGateway> gatewayProvider;

  public AppModule_ProvidePresenceGatewayFactory(
      final AppModule module, final Provider<PresenceGateway> gatewayProvider) {
    assert module != null;
    this.module = module;
    assert gatewayProvider != null;
    this.gatewayProvider = gatewayProvider;
  }

  @Override
  public PacketGateway get() {
    // gatewayProvider is consulted each time get() runs, before the module method; a null result
    // throws NullPointerException.
    return Preconditions.checkNotNull(
        module.providePresenceGateway(gatewayProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PacketGateway> create(
      final AppModule module, final Provider<PresenceGateway> gatewayProvider) {
    return new AppModule_ProvidePresenceGatewayFactory(module, gatewayProvider);
  }
}
