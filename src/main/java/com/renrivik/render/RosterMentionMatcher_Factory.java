/*
 * Creates a RosterMentionMatcher from the application and user repository providers and then runs
 * its members injector. The class takes these values both through its constructor and through
 * @Inject fields. So each get passes them to the constructor, and the injector then sets the same
 * fields again from the providers.
 */
package com.renrivik.render;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.UserRepository;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class RosterMentionMatcher_Factory implements Factory<RosterMentionMatcher> {
  private final MembersInjector<RosterMentionMatcher> rosterMentionMatcherMembersInjector;
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<UserRepository> userRepositoryProvider;

  public RosterMentionMatcher_Factory(MembersInjector<RosterMentionMatcher> rosterMentionMatcherMembersInjector, Provider<RenriVikApplication> appProvider, Provider<UserRepository> userRepositoryProvider) {  
    assert rosterMentionMatcherMembersInjector != null;
    this.rosterMentionMatcherMembersInjector = rosterMentionMatcherMembersInjector;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public RosterMentionMatcher get() {
    // Returns a new matcher on each call, so a custom pattern set on one matcher is not seen by
    // the others.
    return MembersInjectors.injectMembers(rosterMentionMatcherMembersInjector, new RosterMentionMatcher(appProvider.get(), userRepositoryProvider.get()));
  }

  public static Factory<RosterMentionMatcher> create(MembersInjector<RosterMentionMatcher> rosterMentionMatcherMembersInjector, Provider<RenriVikApplication> appProvider, Provider<UserRepository> userRepositoryProvider) {  
      return new RosterMentionMatcher_Factory(rosterMentionMatcherMembersInjector, appProvider, userRepositoryProvider);
  }
}
