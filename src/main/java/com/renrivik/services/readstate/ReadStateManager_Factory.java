/*
 * Dagger factory that builds a ReadStateManager from three providers on each get(). Each
 * ReadStateManager registers itself on the event bus and as the UpdateManager's listener inside
 * its constructor, so every call to get() adds another registration.
 */
package com.renrivik.services.readstate;

import com.renrivik.services.UnreadTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReadStateManager_Factory implements Factory<ReadStateManager> {
  private final Provider<UnreadTracker> unreadTrackerProvider;
  private final Provider<FetchManager> fetchManagerProvider;
  private final Provider<UpdateManager> updateManagerProvider;

  public ReadStateManager_Factory(Provider<UnreadTracker> unreadTrackerProvider, Provider<FetchManager> fetchManagerProvider, Provider<UpdateManager> updateManagerProvider) {  
    // These asserts run only with assertions enabled; otherwise a null provider fails later,
    // inside get().
    assert unreadTrackerProvider != null;
    this.unreadTrackerProvider = unreadTrackerProvider;
    assert fetchManagerProvider != null;
    this.fetchManagerProvider = fetchManagerProvider;
    assert updateManagerProvider != null;
    this.updateManagerProvider = updateManagerProvider;
  }

  @Override
  public ReadStateManager get() {  
    // The providers are read at this point, once per call.
    return new ReadStateManager(unreadTrackerProvider.get(), fetchManagerProvider.get(), updateManagerProvider.get());
  }

  public static Factory<ReadStateManager> create(Provider<UnreadTracker> unreadTrackerProvider, Provider<FetchManager> fetchManagerProvider, Provider<UpdateManager> updateManagerProvider) {  
    return new ReadStateManager_Factory(unreadTrackerProvider, fetchManagerProvider, updateManagerProvider);
  }
}
