/*
 * Dagger member injector that fills ImagePickerView's permissionRequestManager from a provider.
 * Each injection calls the provider's get once, so whether views share one manager depends on the
 * provider's scope.
 */
package com.renrivik.view;

import com.renrivik.permissions.PermissionRequestManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImagePickerView_MembersInjector implements MembersInjector<ImagePickerView> {
  private final Provider<PermissionRequestManager> permissionRequestManagerProvider;

  public ImagePickerView_MembersInjector(
      Provider<PermissionRequestManager> permissionRequestManagerProvider) {
    // This check only runs when JVM assertions are enabled.
    assert permissionRequestManagerProvider != null;
    this.permissionRequestManagerProvider = permissionRequestManagerProvider;
  }

  public static MembersInjector<ImagePickerView> create(
      Provider<PermissionRequestManager> permissionRequestManagerProvider) {
    return new ImagePickerView_MembersInjector(permissionRequestManagerProvider);
  }

  @Override
  public void injectMembers(ImagePickerView instance) {
    // A null target fails fast with NullPointerException rather than being skipped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.permissionRequestManager = permissionRequestManagerProvider.get();
  }

  /**
   * Static form that sets the same single field on a given instance without building an injector.
   */
  public static void injectPermissionRequestManager(
      ImagePickerView instance, Provider<PermissionRequestManager> permissionRequestManagerProvider) {
    instance.permissionRequestManager = permissionRequestManagerProvider.get();
  }
}
