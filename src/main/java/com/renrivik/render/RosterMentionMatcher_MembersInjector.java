/*
 * Sets the app and userRepository fields of a RosterMentionMatcher from providers, either both at
 * once through injectMembers or one at a time through the static injectors.
 */
package com.renrivik.render;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RosterMentionMatcher_MembersInjector implements MembersInjector<RosterMentionMatcher> {
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<UserRepository> userRepositoryProvider;

  public RosterMentionMatcher_MembersInjector(Provider<RenriVikApplication> appProvider, Provider<UserRepository> userRepositoryProvider) {  
    assert appProvider != null;
    this.appProvider = appProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public void injectMembers(RosterMentionMatcher instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Overwrites the values the constructor already stored. If a provider returns an instance
    // different from the one given to the constructor, the injected one is kept.
    instance.app = appProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }

  public static MembersInjector<RosterMentionMatcher> create(Provider<RenriVikApplication> appProvider, Provider<UserRepository> userRepositoryProvider) {  
      return new RosterMentionMatcher_MembersInjector(appProvider, userRepositoryProvider);
  }

  /**
   * The static helpers have no null check, so a null instance fails at the field write with a
   * NullPointerException.
   */
  public static void injectApp(RosterMentionMatcher instance, Provider<RenriVikApplication> appProvider) {  
    instance.app = appProvider.get();
  }

  public static void injectUserRepository(RosterMentionMatcher instance, Provider<UserRepository> userRepositoryProvider) {  
    instance.userRepository = userRepositoryProvider.get();
  }
}
