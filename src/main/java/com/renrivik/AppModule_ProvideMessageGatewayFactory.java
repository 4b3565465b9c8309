/*
 * Exposes a MessageGateway as a PacketGateway: get() pulls a MessageGateway from the injected
 * Provider and hands it to AppModule.provideMessageGateway, whose declared result type is
 * PacketGateway.
 */
package com.renrivik;

import com.renrivik.xmpp.gateways.MessageGateway;
import com.renrivik.xmpp.gateways.PacketGateway;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMessageGatewayFactory implements Factory<PacketGateway> {
  private final AppModule module;
  private final Provider<MessageGateway> gatewayProvider;

  public AppModule_ProvideMessageGatewayFactory(
      final AppModule module, final Provider<MessageGateway> gatewayProvider) {
    assert module != null;
    this.module = module;
    assert gatewayProvider != null;
    this.gatewayProvider = gatewayProvider;
  }

  @Override
  public PacketGateway get() {
    // The gateway is fetched anew from gatewayProvider on each call; a null PacketGateway throws
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.provideMessageGateway(gatewayProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PacketGateway> create(
      final AppModule module, final Provider<MessageGateway> gatewayProvider) {
    return new AppModule_ProvideMessageGatewayFactory(module, gatewayProvider);
  }
}
