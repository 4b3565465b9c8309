/*
 * Sets the SessionManager and ComboAvatarViewCoordinator of a MessageAttachmentView from two
 * Dagger Providers held since construction. injectMembers fills both fields, while the static
 * helper fills only the coordinator.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessageAttachmentView_MembersInjector implements MembersInjector<MessageAttachmentView> {
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;

  public MessageAttachmentView_MembersInjector(Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    // Checked only when Java assertions are enabled; otherwise a null provider fails later, at
    // get.
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert comboAvatarViewCoordinatorProvider != null;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
  }

  public static MembersInjector<MessageAttachmentView> create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {  
      return new MessageAttachmentView_MembersInjector(sessionManagerProvider, comboAvatarViewCoordinatorProvider);
  }

  @Override
  public void injectMembers(MessageAttachmentView instance) {
    // Fails fast on a null view, before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sessionManager = sessionManagerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  /**
   * Sets just one field, and the instance is not checked for null.
   */
  public static void injectComboAvatarViewCoordinator(MessageAttachmentView instance, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }
}
