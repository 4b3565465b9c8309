/*
 * Creates MessageClient instances for Dagger from four providers: the XMPP client, the room
 * repository, the preferences and the confirmation monitor. Every get call asks each provider for
 * a value, so whether clients share these dependencies depends on the providers' scopes.
 */
package com.renrivik.client;

import com.renrivik.analytics.MessageConfirmationMonitor;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.xmpp.clients.XmppMessageClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageClient_Factory implements Factory<MessageClient> {
  private final Provider<XmppMessageClient> messageClientProvider;

  private final Provider<RoomRepository> roomRepoProvider;

  private final Provider<RenriVikPrefs> prefsProvider;

  private final Provider<MessageConfirmationMonitor> msgConfirmMonitorProvider;

  public MessageClient_Factory(
      Provider<XmppMessageClient> messageClientProvider,
      Provider<RoomRepository> roomRepoProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<MessageConfirmationMonitor> msgConfirmMonitorProvider) {
    // These asserts run only when JVM assertions are enabled. Without them, a null provider fails
    // later, when get is called.
    assert messageClientProvider != null;
    this.messageClientProvider = messageClientProvider;
    assert roomRepoProvider != null;
    this.roomRepoProvider = roomRepoProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert msgConfirmMonitorProvider != null;
    this.msgConfirmMonitorProvider = msgConfirmMonitorProvider;
  }

  @Override
  public MessageClient get() {
    // Provider values are passed in the constructor's parameter order. Swapping two of them would
    // not compile, because each parameter has a distinct type.
    return new MessageClient(
        messageClientProvider.get(),
        roomRepoProvider.get(),
        prefsProvider.get(),
        msgConfirmMonitorProvider.get());
  }

  /**
   * Static entry point for generated component code. It is equivalent to calling the constructor
   * directly.
   */
  public static Factory<MessageClient> create(
      Provider<XmppMessageClient> messageClientProvider,
      Provider<RoomRepository> roomRepoProvider,
      Provider<RenriVikPrefs> prefsProvider,
      Provider<MessageConfirmationMonitor> msgConfirmMonitorProvider) {
    return new MessageClient_Factory(
        messageClientProvider, roomRepoProvider, prefsProvider, msgConfirmMonitorProvider);
  }
}
