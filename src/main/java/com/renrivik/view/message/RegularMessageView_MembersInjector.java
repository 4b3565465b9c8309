/*
 * Gives a RegularMessageView its session manager and avatar coordinator by taking each value from
 * a Provider and writing it straight into the view's fields. A caller gets an injector from create
 * or the constructor and then calls injectMembers on each view. injectComboAvatarViewCoordinator
 * fills only the coordinator field.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegularMessageView_MembersInjector
    implements MembersInjector<RegularMessageView> {
  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;

  public RegularMessageView_MembersInjector(
      Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    // These asserts run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored and only fails later, as a NullPointerException inside injectMembers.
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert comboAvatarViewCoordinatorProvider != null;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
  }

  public static MembersInjector<RegularMessageView> create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    return new RegularMessageView_MembersInjector(
        sessionManagerProvider, comboAvatarViewCoordinatorProvider);
  }

  /**
   * Rejects a null view first, then calls get on each provider once per injection, so each view
   * gets whatever its provider returns at that moment.
   */
  @Override
  public void injectMembers(RegularMessageView instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sessionManager = sessionManagerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  /**
   * Sets only the coordinator field and has no null check, so a null instance throws
   * NullPointerException on the assignment.
   */
  public static void injectComboAvatarViewCoordinator(
      RegularMessageView instance,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }
}
