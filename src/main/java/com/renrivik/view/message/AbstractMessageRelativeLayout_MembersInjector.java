/*
 * Sets the sessionManager field of an AbstractMessageRelativeLayout from a Provider. The layout
 * reads that field right after its component inject call in initialize, so this injection must
 * have run by then.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({"squid:S2234", "squid:S1172"})
public final class AbstractMessageRelativeLayout_MembersInjector implements MembersInjector<AbstractMessageRelativeLayout> {
  private final Provider<SessionManager> sessionManagerProvider;

  public AbstractMessageRelativeLayout_MembersInjector(Provider<SessionManager> sessionManagerProvider) {  
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  public static MembersInjector<AbstractMessageRelativeLayout> create(Provider<SessionManager> sessionManagerProvider) {
      return new AbstractMessageRelativeLayout_MembersInjector(sessionManagerProvider);
  }

  @Override
  public void injectMembers(AbstractMessageRelativeLayout instance) {
    // Null instances fail fast here; the static injectSessionManager below has no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Provider.get runs on every injection, so whether layouts share one SessionManager depends on
    // the provider's scope.
    instance.sessionManager = sessionManagerProvider.get();
  }

  public static void injectSessionManager(AbstractMessageRelativeLayout instance, Provider<SessionManager> sessionManagerProvider) {
    instance.sessionManager = sessionManagerProvider.get();
  }
}
