/*
 * Dagger members injector for FilesFragment: it sets the clipboard and repoManager fields from
 * their providers when the fragment injects itself in onCreate.
 */
package com.renrivik.fragment;

import android.content.ClipboardManager;

import com.renrivik.repositories.RepositoryManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FilesFragment_MembersInjector implements MembersInjector<FilesFragment> {
  private final Provider<ClipboardManager> clipboardProvider;
  private final Provider<RepositoryManager> repoManagerProvider;

  public FilesFragment_MembersInjector(
      Provider<ClipboardManager> clipboardProvider,
      Provider<RepositoryManager> repoManagerProvider) {  
    // These checks run only when Java assertions are enabled.
    assert clipboardProvider != null;
    this.clipboardProvider = clipboardProvider;  
    assert repoManagerProvider != null;
    this.repoManagerProvider = repoManagerProvider;
  }

  public static MembersInjector<FilesFragment> create(
      Provider<ClipboardManager> clipboardProvider,
      Provider<RepositoryManager> repoManagerProvider) {
    return new FilesFragment_MembersInjector(clipboardProvider, repoManagerProvider);
  }

  @Override
  public void injectMembers(FilesFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both fields get new provider results on each injection.
    instance.clipboard = clipboardProvider.get();  
    instance.repoManager = repoManagerProvider.get();
  }

  /**
   * Static helper that sets clipboard alone; repoManager has no matching helper here.
   */
  public static void injectClipboard(
      FilesFragment instance, Provider<ClipboardManager> clipboardProvider) {
    instance.clipboard = clipboardProvider.get();
  }
}
