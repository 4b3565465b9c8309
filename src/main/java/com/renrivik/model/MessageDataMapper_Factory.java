/*
 * Dagger factory that creates a MessageDataMapper, passing the UserRepository taken from the
 * supplied provider.
 */
package com.renrivik.model;

import com.renrivik.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageDataMapper_Factory implements Factory<MessageDataMapper> {
  private final Provider<UserRepository> userRepoProvider;

  public MessageDataMapper_Factory(Provider<UserRepository> userRepoProvider) {  
    assert userRepoProvider != null;
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public MessageDataMapper get() {    
    // Each call builds a new mapper with the repository the provider currently returns.
    return new MessageDataMapper(userRepoProvider.get());
  }

  public static Factory<MessageDataMapper> create(Provider<UserRepository> userRepoProvider) {    
    return new MessageDataMapper_Factory(userRepoProvider);
  }
}
