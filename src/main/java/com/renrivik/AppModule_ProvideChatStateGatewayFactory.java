/*
 * Exposes the ChatStateGateway from its Provider as a PacketGateway by passing it through
 * AppModule.provideChatStateGateway, which returns it unchanged.
 */
package com.renrivik;

import com.renrivik.xmpp.gateways.ChatStateGateway;
import com.renrivik.xmpp.gateways.PacketGateway;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideChatStateGatewayFactory implements Factory<PacketGateway> {
  private final AppModule module;
  private final Provider<ChatStateGateway> gatewayProvider;

  public AppModule_ProvideChatStateGatewayFactory(AppModule module, Provider<ChatStateGateway> gatewayProvider) {  
    assert module != null;
    this.module = module;
    assert gatewayProvider != null;
    this.gatewayProvider = gatewayProvider;
  }

  @Override
  public PacketGateway get() {  
    // Since the module returns its argument, a null here can only come from the gateway Provider,
    // and checkNotNull turns it into a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideChatStateGateway(gatewayProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PacketGateway> create(AppModule module, Provider<ChatStateGateway> gatewayProvider) {  
    return new AppModule_ProvideChatStateGatewayFactory(module, gatewayProvider);
  }
}
