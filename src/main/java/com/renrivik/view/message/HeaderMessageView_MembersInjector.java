/*
 * Sets the session manager on a HeaderMessageView from a Provider. injectMembers rejects a null
 * view, and the static injectSessionManager makes the same assignment with an explicitly passed
 * provider.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HeaderMessageView_MembersInjector implements MembersInjector<HeaderMessageView> {
  private final Provider<SessionManager> sessionManagerProvider;

  public HeaderMessageView_MembersInjector(Provider<SessionManager> sessionManagerProvider) {  
    // Asserts only run when the JVM has assertions enabled.
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<HeaderMessageView> create(Provider<SessionManager> sessionManagerProvider) {  
      return new HeaderMessageView_MembersInjector(sessionManagerProvider);
  }

  @Override
  public void injectMembers(HeaderMessageView instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection rather than once with the result cached.
    instance.sessionManager = sessionManagerProvider.get();
  }

  public static void injectSessionManager(HeaderMessageView instance, Provider<SessionManager> sessionManagerProvider) {
    instance.sessionManager = sessionManagerProvider.get();
  }
}
