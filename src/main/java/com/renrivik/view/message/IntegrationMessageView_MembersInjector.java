/*
 * Fills both injected fields of an IntegrationMessageView, the session manager and the avatar
 * coordinator, by calling each Provider's get(). injectMembers rejects a null view with a
 * NullPointerException, while the static helper sets only the coordinator.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IntegrationMessageView_MembersInjector implements MembersInjector<IntegrationMessageView> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;

  /**
   * Both providers are checked only by assert, which is active when the JVM enables assertions;
   * each is stored for later injections.
   */
  public IntegrationMessageView_MembersInjector(Provider<SessionManager> sessionManagerProvider, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {  
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert comboAvatarViewCoordinatorProvider != null;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
  }

  public static MembersInjector<IntegrationMessageView> create(Provider<SessionManager> sessionManagerProvider, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {  
      return new IntegrationMessageView_MembersInjector(sessionManagerProvider, comboAvatarViewCoordinatorProvider);
  }

  @Override
  public void injectMembers(IntegrationMessageView instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The session manager is assigned here alongside the coordinator; the view's initialize runs
    // this injection before setMessage can use the coordinator.
    instance.sessionManager = sessionManagerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  /**
   * Assigns only the coordinator, from the given provider, without the null check on the view.
   */
  public static void injectComboAvatarViewCoordinator(IntegrationMessageView instance, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }
}
