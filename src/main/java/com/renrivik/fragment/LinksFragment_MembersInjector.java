/*
 * Dagger members injector that fills LinksFragment's repoManager and clipboard fields from the two
 * providers it is built with.
 */
package com.renrivik.fragment;

import android.content.ClipboardManager;

import com.renrivik.repositories.RepositoryManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LinksFragment_MembersInjector implements MembersInjector<LinksFragment> {
  private final Provider<RepositoryManager> repoManagerProvider;

  private final Provider<ClipboardManager> clipboardProvider;

  public LinksFragment_MembersInjector(
      Provider<RepositoryManager> repoManagerProvider,
      Provider<ClipboardManager> clipboardProvider) {
    // These null checks run only when JVM assertions are enabled.
    assert repoManagerProvider != null;
    this.repoManagerProvider = repoManagerProvider;
    assert clipboardProvider != null;
    this.clipboardProvider = clipboardProvider;
  }

  public static MembersInjector<LinksFragment> create(
      Provider<RepositoryManager> repoManagerProvider,
      Provider<ClipboardManager> clipboardProvider) {
    return new LinksFragment_MembersInjector(repoManagerProvider, clipboardProvider);
  }

  @Override
  public void injectMembers(LinksFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks both providers again, so injecting the same fragment twice overwrites both
    // fields with whatever the providers return at that time.
    instance.repoManager = repoManagerProvider.get();
    instance.clipboard = clipboardProvider.get();
  }

  /**
   * Sets only clipboard and, unlike injectMembers, does not check instance for null, so a null
   * instance fails with a NullPointerException on the assignment.
   */
  public static void injectClipboard(
      LinksFragment instance, Provider<ClipboardManager> clipboardProvider) {
    instance.clipboard = clipboardProvider.get();
  }
}
