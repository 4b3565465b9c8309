/*
 * Supplies PresenceRequestor instances for Dagger, taking a ThreadHelper from the stored provider
 * on every get() call.
 */
package com.renrivik.services;

import com.renrivik.util.ThreadHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresenceRequestor_Factory implements Factory<PresenceRequestor> {
  private final Provider<ThreadHelper> threadHelperProvider;

  public PresenceRequestor_Factory(Provider<ThreadHelper> threadHelperProvider) {  
    assert threadHelperProvider != null;
    this.threadHelperProvider = threadHelperProvider;
  }

  @Override
  public PresenceRequestor get() {    
    // Each call builds a new requestor, and its constructor registers it on the event bus, so it
    // starts tracking connection events.
    return new PresenceRequestor(
        threadHelperProvider.get());
  }

  public static Factory<PresenceRequestor> create(Provider<ThreadHelper> threadHelperProvider) {  
    return new PresenceRequestor_Factory(threadHelperProvider);
  }
}
