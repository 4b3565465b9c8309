/*
 * Supplies FileAttachmentPreview's features field from a FeatureManager provider for Dagger.
 * injectMembers rejects a null instance, while the static injectFeatures sets the field without
 * that check. Both write the package-private field directly.
 */
package com.renrivik.view;

import com.renrivik.FeatureManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FileAttachmentPreview_MembersInjector implements MembersInjector<FileAttachmentPreview> {
  private final Provider<FeatureManager> featuresProvider;

  public FileAttachmentPreview_MembersInjector(Provider<FeatureManager> featuresProvider) {
    assert featuresProvider != null;
    this.featuresProvider = featuresProvider;
  }

  public static MembersInjector<FileAttachmentPreview> create(Provider<FeatureManager> featuresProvider) {
      return new FileAttachmentPreview_MembersInjector(featuresProvider);
  }

  @Override
  public void injectMembers(FileAttachmentPreview instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls the provider on each injection.
    instance.features = featuresProvider.get();
  }

  public static void injectFeatures(FileAttachmentPreview instance, Provider<FeatureManager> featuresProvider) {
    instance.features = featuresProvider.get();
  }
}
