/*
 * Fills the two injected fields of a CodeSnippetMessageView from providers; the view requests this
 * through the component's inject call in initialize. The providers are checked for null only by
 * assertions, which run only when enabled. A null instance fails with a NullPointerException.
 */
package com.renrivik.view.message;

import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CodeSnippetMessageView_MembersInjector implements MembersInjector<CodeSnippetMessageView> {
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;

  public CodeSnippetMessageView_MembersInjector(
      Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {  
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert comboAvatarViewCoordinatorProvider != null;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
  }

  public static MembersInjector<CodeSnippetMessageView> create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {  
    return new CodeSnippetMessageView_MembersInjector(
        sessionManagerProvider, comboAvatarViewCoordinatorProvider);
  }

  @Override
  public void injectMembers(CodeSnippetMessageView instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get on the provider, so what each view receives depends on how the
    // provider supplies objects.
    instance.sessionManager = sessionManagerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  /**
   * Sets only the coordinator and leaves sessionManager as it was.
   */
  public static void injectComboAvatarViewCoordinator(
      CodeSnippetMessageView instance, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }
}
