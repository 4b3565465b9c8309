/*
 * Builds a FileUploader by taking each of its five dependencies from a provider. Every get call
 * fetches them again and constructs a new uploader, so instance sharing is left to whatever holds
 * this factory.
 */
package com.renrivik.api;

import android.app.NotificationManager;

import com.renrivik.RenriVikApplication;
import com.renrivik.repositories.RepositoryManager;
import com.renrivik.services.AppStateManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileUploader_Factory implements Factory<FileUploader> {
  private final Provider<NotificationManager> notificationManagerProvider;
  private final Provider<RenriVikApplication> appProvider;
  private final Provider<RepositoryManager> repoManagerProvider;
  private final Provider<HttpApi> apiProvider;
  private final Provider<AppStateManager> appStateProvider;

  public FileUploader_Factory(
      Provider<NotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<HttpApi> apiProvider,
      Provider<AppStateManager> appStateProvider) {
    // These checks run only when assertions are enabled; otherwise a null provider goes unnoticed
    // until get dereferences it.
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert repoManagerProvider != null;
    this.repoManagerProvider = repoManagerProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert appStateProvider != null;
    this.appStateProvider = appStateProvider;
  }

  @Override
  public FileUploader get() {
    return new FileUploader(
        notificationManagerProvider.get(),
        appProvider.get(),
        repoManagerProvider.get(),
        apiProvider.get(),
        appStateProvider.get());
  }

  /**
   * Static shortcut to the constructor, typed as the Factory interface.
   */
  public static Factory<FileUploader> create(
      Provider<NotificationManager> notificationManagerProvider,
      Provider<RenriVikApplication> appProvider,
      Provider<RepositoryManager> repoManagerProvider,
      Provider<HttpApi> apiProvider,
      Provider<AppStateManager> appStateProvider) {
    return new FileUploader_Factory(
        notificationManagerProvider, appProvider, repoManagerProvider, apiProvider, appStateProvider);
  }
}
