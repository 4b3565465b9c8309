/*
 * Fills the injected fields of a LinkMessageView from two providers. The constructor, or create,
 * only stores the providers; each injectMembers call then asks both for a value, so whether
 * instances are shared depends on the providers' scopes. The static method sets only the
 * coordinator field and leaves the session manager as it was.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LinkMessageView_MembersInjector implements MembersInjector<LinkMessageView> {
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;

  public LinkMessageView_MembersInjector(
      Provider<SessionManager> sessionManagerProvider, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider surfaces as a
    // NullPointerException at the first injectMembers call.
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert comboAvatarViewCoordinatorProvider != null;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
  }

  public static MembersInjector<LinkMessageView> create(
      Provider<SessionManager> sessionManagerProvider, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    return new LinkMessageView_MembersInjector(sessionManagerProvider, comboAvatarViewCoordinatorProvider);
  }

  @Override
  public void injectMembers(LinkMessageView instance) {
    if (instance == null) {
      // Rejects null with a clear message before any provider is consulted.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Neither provider is called until this point, so values are resolved per injected view.
    instance.sessionManager = sessionManagerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  public static void injectComboAvatarViewCoordinator(
      LinkMessageView instance, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }
}
