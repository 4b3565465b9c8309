/*
 * Copies the avatar provider, repository manager and notification manager from their providers
 * into a QuickReplyActivity. QuickReplyActivity.onCreate needs these fields set by its inject call
 * before it looks up the chat host and draws the avatar. The static inject methods set one field
 * each.
 */
package com.renrivik.activities;

import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class QuickReplyActivity_MembersInjector implements MembersInjector<QuickReplyActivity> {
  private final Provider<AvatarProvider> avatarProviderProvider;
  private final Provider<RepositoryManager> repositoryManagerProvider;
  private final Provider<RenriVikNotificationManager> notificationManagerProvider;

  /**
   * Each assert checks only when assertions are enabled. Without them a null provider is kept and
   * fails at its first get().
   */
  public QuickReplyActivity_MembersInjector(Provider<AvatarProvider> avatarProviderProvider, Provider<RepositoryManager> repositoryManagerProvider, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    assert avatarProviderProvider != null;
    this.avatarProviderProvider = avatarProviderProvider;
    assert repositoryManagerProvider != null;
    this.repositoryManagerProvider = repositoryManagerProvider;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  public static MembersInjector<QuickReplyActivity> create(Provider<AvatarProvider> avatarProviderProvider, Provider<RepositoryManager> repositoryManagerProvider, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    return new QuickReplyActivity_MembersInjector(avatarProviderProvider, repositoryManagerProvider, notificationManagerProvider);
  }

  @Override
  public void injectMembers(QuickReplyActivity instance) {
    // The null check comes before any get() call, so a rejected call asks no provider for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.avatarProvider = avatarProviderProvider.get();
    instance.repositoryManager = repositoryManagerProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
  }

  /**
   * These setters skip the null check. With a null instance the provider's get() still runs, and
   * the NullPointerException then comes from the field write.
   */
  public static void injectAvatarProvider(QuickReplyActivity instance, Provider<AvatarProvider> avatarProviderProvider) {
    instance.avatarProvider = avatarProviderProvider.get();
  }

  public static void injectRepositoryManager(QuickReplyActivity instance, Provider<RepositoryManager> repositoryManagerProvider) {
    instance.repositoryManager = repositoryManagerProvider.get();
  }

  public static void injectNotificationManager(QuickReplyActivity instance, Provider<RenriVikNotificationManager> notificationManagerProvider) {
    instance.notificationManager = notificationManagerProvider.get();
  }
}
