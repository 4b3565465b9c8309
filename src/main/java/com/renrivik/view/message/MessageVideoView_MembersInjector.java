/*
 * Fills the session manager and avatar coordinator of a MessageVideoView from two providers.
 * injectMembers sets both fields and rejects a null view. The sessionManager field is not declared
 * in MessageVideoView, so it is inherited from a superclass. The static
 * injectComboAvatarViewCoordinator sets only the coordinator.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessageVideoView_MembersInjector implements MembersInjector<MessageVideoView> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;

  public MessageVideoView_MembersInjector(
      Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    // These asserts run only with assertions enabled; otherwise a null provider fails at the first
    // injection.
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert comboAvatarViewCoordinatorProvider != null;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
  }

  @Override
  public void injectMembers(MessageVideoView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers anew, so whether views share one SessionManager or coordinator
    // depends on how the providers are scoped.
    instance.sessionManager = sessionManagerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  public static MembersInjector<MessageVideoView> create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    return new MessageVideoView_MembersInjector(
        sessionManagerProvider, comboAvatarViewCoordinatorProvider);
  }

  public static void injectComboAvatarViewCoordinator(MessageVideoView instance,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }
}
