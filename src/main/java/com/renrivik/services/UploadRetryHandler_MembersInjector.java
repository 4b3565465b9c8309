/*
 * Dagger members injector that fills UploadRetryHandler's fileUploader field from a provider.
 * injectMembers rejects a null instance, while injectFileUploader sets the same field without that
 * check.
 */
package com.renrivik.services;

import com.renrivik.api.FileUploader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadRetryHandler_MembersInjector implements MembersInjector<UploadRetryHandler> {
  private final Provider<FileUploader> fileUploaderProvider;

  public UploadRetryHandler_MembersInjector(Provider<FileUploader> fileUploaderProvider) {
    // The assert only runs with assertions enabled; otherwise a null provider surfaces as a
    // NullPointerException when injectMembers calls get().
    assert fileUploaderProvider != null;
    this.fileUploaderProvider = fileUploaderProvider;
  }

  public static MembersInjector<UploadRetryHandler> create(Provider<FileUploader> fileUploaderProvider) {
    return new UploadRetryHandler_MembersInjector(fileUploaderProvider);
  }

  @Override
  public void injectMembers(UploadRetryHandler instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.fileUploader = fileUploaderProvider.get();
  }

  public static void injectFileUploader(UploadRetryHandler instance, Provider<FileUploader> fileUploaderProvider) {
    instance.fileUploader = fileUploaderProvider.get();
  }
}
