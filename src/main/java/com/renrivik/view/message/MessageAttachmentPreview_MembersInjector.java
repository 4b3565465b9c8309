/*
 * Sets the dependencies of a MessageAttachmentPreview from five Dagger Providers: a
 * SessionManager, network and UI Schedulers, a ComboAvatarViewCoordinator and a FileUrlResolver.
 * The providers are stored at construction, either directly or through the static create factory.
 * injectMembers calls get() on each provider and writes the result into the matching field of the
 * given view. The static inject methods each set one field from a provider passed in with the
 * instance.
 */
package com.renrivik.view.message;

import com.renrivik.net.FileUrlResolver;
import com.renrivik.repositories.SessionManager;
import com.renrivik.view.ComboAvatarViewCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Scheduler;

public final class MessageAttachmentPreview_MembersInjector implements MembersInjector<MessageAttachmentPreview> {
  private final Provider<SessionManager> sessionManagerProvider;
  private final Provider<Scheduler> networkSchedulerProvider;
  private final Provider<Scheduler> uiSchedulerProvider;
  private final Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider;
  private final Provider<FileUrlResolver> urlResolverProvider;

  public MessageAttachmentPreview_MembersInjector(Provider<SessionManager> sessionManagerProvider,
      Provider<Scheduler> networkSchedulerProvider, Provider<Scheduler> uiSchedulerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider,
      Provider<FileUrlResolver> urlResolverProvider) {
    // These checks run only when Java assertions are enabled. Otherwise a null provider is stored
    // and fails only when injectMembers calls get on it.
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert networkSchedulerProvider != null;
    this.networkSchedulerProvider = networkSchedulerProvider;
    assert uiSchedulerProvider != null;
    this.uiSchedulerProvider = uiSchedulerProvider;
    assert comboAvatarViewCoordinatorProvider != null;
    this.comboAvatarViewCoordinatorProvider = comboAvatarViewCoordinatorProvider;
    assert urlResolverProvider != null;
    this.urlResolverProvider = urlResolverProvider;
  }

  public static MembersInjector<MessageAttachmentPreview> create(
      Provider<SessionManager> sessionManagerProvider,
      Provider<Scheduler> networkSchedulerProvider, Provider<Scheduler> uiSchedulerProvider,
      Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider,
      Provider<FileUrlResolver> urlResolverProvider) {  
      // Takes the same five providers in the same order as the constructor and just forwards them.
      return new MessageAttachmentPreview_MembersInjector(sessionManagerProvider, networkSchedulerProvider, uiSchedulerProvider, comboAvatarViewCoordinatorProvider, urlResolverProvider);
  }

  @Override
  public void injectMembers(MessageAttachmentPreview instance) {
    // A null target fails at once with a message, before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called once per field on every injection, in the order shown, and the result is
    // assigned directly into the view's field.
    instance.sessionManager = sessionManagerProvider.get();
    instance.networkScheduler = networkSchedulerProvider.get();
    instance.uiScheduler = uiSchedulerProvider.get();
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
    instance.urlResolver = urlResolverProvider.get();
  }

  /**
   * Sets a single field. The instance is not null-checked, so a null instance throws
   * NullPointerException on the assignment.
   */
  public static void injectNetworkScheduler(MessageAttachmentPreview instance, Provider<Scheduler> networkSchedulerProvider) {
    instance.networkScheduler = networkSchedulerProvider.get();
  }

  public static void injectUiScheduler(MessageAttachmentPreview instance, Provider<Scheduler> uiSchedulerProvider) {
    instance.uiScheduler = uiSchedulerProvider.get();
  }

  public static void injectComboAvatarViewCoordinator(MessageAttachmentPreview instance, Provider<ComboAvatarViewCoordinator> comboAvatarViewCoordinatorProvider) {
    instance.comboAvatarViewCoordinator = comboAvatarViewCoordinatorProvider.get();
  }

  public static void injectUrlResolver(MessageAttachmentPreview instance, Provider<FileUrlResolver> urlResolverProvider) {
    instance.urlResolver = urlResolverProvider.get();
  }
}
