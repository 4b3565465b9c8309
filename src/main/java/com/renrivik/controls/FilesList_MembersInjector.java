/*
 * Assigns FilesList's networkScheduler, uiScheduler and urlResolver fields from three providers.
 * injectMembers fills all three in one call, while each static inject method sets one field from
 * the provider passed in; create gives the same result as calling the constructor.
 */
package com.renrivik.controls;

import com.renrivik.net.FileUrlResolver;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Scheduler;

public final class FilesList_MembersInjector implements MembersInjector<FilesList> {

  private final Provider<Scheduler> networkSchedulerProvider;
  private final Provider<Scheduler> uiSchedulerProvider;
  private final Provider<FileUrlResolver> urlResolverProvider;

  public FilesList_MembersInjector(
      Provider<Scheduler> networkSchedulerProvider, Provider<Scheduler> uiSchedulerProvider, Provider<FileUrlResolver> urlResolverProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, when get is called on it.
    assert networkSchedulerProvider != null;
    this.networkSchedulerProvider = networkSchedulerProvider;
    assert uiSchedulerProvider != null;
    this.uiSchedulerProvider = uiSchedulerProvider;
    assert urlResolverProvider != null;
    this.urlResolverProvider = urlResolverProvider;
  }

  public static MembersInjector<FilesList> create(
      Provider<Scheduler> networkSchedulerProvider, Provider<Scheduler> uiSchedulerProvider, Provider<FileUrlResolver> urlResolverProvider) {
    return new FilesList_MembersInjector(
        networkSchedulerProvider,
        uiSchedulerProvider,
        urlResolverProvider);
  }

  @Override
  public void injectMembers(FilesList instance) {
    // A null instance fails fast with a clear message instead of failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Every call asks each provider again, so whether lists share these objects depends on the
    // providers.
    instance.networkScheduler = networkSchedulerProvider.get();
    instance.uiScheduler = uiSchedulerProvider.get();
    instance.urlResolver = urlResolverProvider.get();
  }

  public static void injectNetworkScheduler(FilesList instance, Provider<Scheduler> networkSchedulerProvider) {
    instance.networkScheduler = networkSchedulerProvider.get();
  }

  public static void injectUiScheduler(FilesList instance, Provider<Scheduler> uiSchedulerProvider) {
    instance.uiScheduler = uiSchedulerProvider.get();
  }

  public static void injectUrlResolver(FilesList instance, Provider<FileUrlResolver> urlResolverProvider) {
    instance.urlResolver = urlResolverProvider.get();
  }
}
