/*
 * Dagger members injector for EditMessageDialogFragment: it sets the avatarProvider field from its
 * provider.
 */
package com.renrivik.fragment;

import com.renrivik.util.AvatarProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditMessageDialogFragment_MembersInjector
    implements MembersInjector<EditMessageDialogFragment> {
  private final Provider<AvatarProvider> avatarProvider;

  public EditMessageDialogFragment_MembersInjector(Provider<AvatarProvider> avatarProvider) {  
    // Checked only when Java assertions are enabled.
    assert avatarProvider != null;
    this.avatarProvider = avatarProvider;
  }

  public static MembersInjector<EditMessageDialogFragment> create(
      Provider<AvatarProvider> avatarProvider) {
    return new EditMessageDialogFragment_MembersInjector(avatarProvider);
  }

  @Override
  public void injectMembers(EditMessageDialogFragment instance) {
    // A null fragment fails at once with a clear message instead of failing later at the field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Takes a value from the provider on each injection.
    instance.avatarProvider = avatarProvider.get();
  }

  /**
   * Static helper that sets the same single field for callers that do not hold an injector
   * instance.
   */
  public static void injectAvatarProvider(
      EditMessageDialogFragment instance, Provider<AvatarProvider> avatarProvider) {
    instance.avatarProvider = avatarProvider.get();
  }
}
