/*
 * Sets the urlResolver field on a FileViewerSpan from a provider; the span's constructor receives
 * its resolver this way through the application component.
 */
package com.renrivik.render;

import com.renrivik.net.FileUrlResolver;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FileViewerSpan_MembersInjector implements MembersInjector<FileViewerSpan> {
  private final Provider<FileUrlResolver> urlResolverProvider;

  public FileViewerSpan_MembersInjector(Provider<FileUrlResolver> urlResolverProvider) {  
    assert urlResolverProvider != null;
    this.urlResolverProvider = urlResolverProvider;
  }

  @Override
  public void injectMembers(FileViewerSpan instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every injection, so whether spans share one resolver depends
    // on how that provider is scoped.
    instance.urlResolver = urlResolverProvider.get();
  }

  public static MembersInjector<FileViewerSpan> create(Provider<FileUrlResolver> urlResolverProvider) {  
      return new FileViewerSpan_MembersInjector(urlResolverProvider);
  }

  /**
   * The static form of the same assignment, without the null check on the instance.
   */
  public static void injectUrlResolver(FileViewerSpan instance, Provider<FileUrlResolver> urlResolverProvider) {  
    instance.urlResolver = urlResolverProvider.get();
  }
}
