/*
 * Dagger factory that builds a new MessageHistoryUtility on each get() from three injected
 * providers.
 */
package com.renrivik.services.readstate;

import com.renrivik.api.HttpApi;
import com.renrivik.repositories.RoomRepository;
import com.renrivik.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageHistoryUtility_Factory implements Factory<MessageHistoryUtility> {
  private final Provider<HttpApi> apiProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<RoomRepository> roomRepositoryProvider;

  public MessageHistoryUtility_Factory(Provider<HttpApi> apiProvider, Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null provider fails only
    // later, inside get().
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert roomRepositoryProvider != null;
    this.roomRepositoryProvider = roomRepositoryProvider;
  }

  @Override
  public MessageHistoryUtility get() {  
    // Each provider is asked for its value on every call, not once at construction, and each call
    // returns a new instance.
    return new MessageHistoryUtility(apiProvider.get(), userRepositoryProvider.get(), roomRepositoryProvider.get());
  }

  /**
   * Does the same as the constructor, but returns the result typed as the Factory interface.
   */
  public static Factory<MessageHistoryUtility> create(Provider<HttpApi> apiProvider, Provider<UserRepository> userRepositoryProvider, Provider<RoomRepository> roomRepositoryProvider) {  
    return new MessageHistoryUtility_Factory(apiProvider, userRepositoryProvider, roomRepositoryProvider);
  }
}
