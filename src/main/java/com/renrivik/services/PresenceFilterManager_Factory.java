/*
 * Builds PresenceFilterManager instances for Dagger from six providers, one for each constructor
 * dependency. The constructor stores the providers, and each call to get() takes a value from
 * every provider and passes them to the PresenceFilterManager constructor in the order it declares
 * them. create() is a static shortcut for the constructor.
 */
package com.renrivik.services;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;
import com.renrivik.util.ThreadHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresenceFilterManager_Factory implements Factory<PresenceFilterManager> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<PresenceRequestor> presenceRequestorProvider;
  private final Provider<ThreadHelper> threadHelperProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<PresenceTracker> presenceTrackerProvider;

  public PresenceFilterManager_Factory(Provider<RenriVikApplication> appProvider,
      Provider<PresenceRequestor> presenceRequestorProvider,
      Provider<ThreadHelper> threadHelperProvider, Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {  
    // These null checks run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored anyway and fails with a NullPointerException at the first get().
    assert appProvider != null;
    this.appProvider = appProvider;
    assert presenceRequestorProvider != null;
    this.presenceRequestorProvider = presenceRequestorProvider;
    assert threadHelperProvider != null;
    this.threadHelperProvider = threadHelperProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert presenceTrackerProvider != null;
    this.presenceTrackerProvider = presenceTrackerProvider;
  }

  @Override
  public PresenceFilterManager get() {    
    // Each call builds a new manager. Its constructor registers that instance as a sticky
    // subscriber on the event bus, so every returned object starts receiving connection, chat and
    // room events.
    return new PresenceFilterManager(
        appProvider.get(), presenceRequestorProvider.get(), threadHelperProvider.get(), roomRepositoryProvider.get(), userRepositoryProvider.get(), presenceTrackerProvider.get());
  }

  /**
   * Returns the factory typed as the Factory interface, so callers depend only on get().
   */
  public static Factory<PresenceFilterManager> create(Provider<RenriVikApplication> appProvider,
      Provider<PresenceRequestor> presenceRequestorProvider,
      Provider<ThreadHelper> threadHelperProvider, Provider<RoomRepository> roomRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PresenceTracker> presenceTrackerProvider) {  
    return new PresenceFilterManager_Factory(appProvider, presenceRequestorProvider, threadHelperProvider, roomRepositoryProvider, userRepositoryProvider, presenceTrackerProvider);
  }
}
