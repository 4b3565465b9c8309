/*
 * Dagger factory for XmppMessageClient. The constructor stores the two providers once, and each
 * get() call asks both of them for a value and passes them, mapper first, to a new client.
 * create() does nothing but call the constructor.
 */
package com.renrivik.xmpp.clients;

import com.renrivik.model.MessageDataMapper;
import com.renrivik.xmpp.RenriVikXmppService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class XmppMessageClient_Factory implements Factory<XmppMessageClient> {
  private final Provider<MessageDataMapper> messageDataMapperProvider;
  private final Provider<RenriVikXmppService> xmppServiceProvider;

  public XmppMessageClient_Factory(
      Provider<MessageDataMapper> messageDataMapperProvider,
      Provider<RenriVikXmppService> xmppServiceProvider) {
    // These null checks are Java assert statements, so they run only when assertions are enabled.
    assert messageDataMapperProvider != null;
    this.messageDataMapperProvider = messageDataMapperProvider;
    assert xmppServiceProvider != null;
    this.xmppServiceProvider = xmppServiceProvider;
  }

  @Override
  public XmppMessageClient get() {
    return new XmppMessageClient(
        messageDataMapperProvider.get(),
        xmppServiceProvider.get());
  }

  public static Factory<XmppMessageClient> create(
      Provider<MessageDataMapper> messageDataMapperProvider,
      Provider<RenriVikXmppService> xmppServiceProvider) {
    return new XmppMessageClient_Factory(messageDataMapperProvider, xmppServiceProvider);
  }
}
