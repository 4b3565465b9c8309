/*
 * Requests Android runtime permissions through the Permiso singleton and reduces the
 * per-permission results to one granted-or-denied callback. Each public method picks one or two
 * manifest permissions and passes them to a single private helper. That helper registers the
 * result listener. Only the phone-state request supplies rationale text; the others skip the
 * rationale step.
 */
package com.renrivik.permissions;

import android.Manifest;

import com.greysonparrelli.permiso.Permiso;

public class PermissionRequestManager {

    /**
     * For each result delivered, exactly one of these two methods is called.
     */
    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied();
    }

    public PermissionRequestManager() {}

    public void requestPhoneStatePermission(PermissionCallback callback, String rationaleMessage) {
        requestPermission(callback, rationaleMessage, Manifest.permission.READ_PHONE_STATE);
    }

    public void requestWriteStoragePermission(PermissionCallback callback) {
        requestPermission(callback, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestCameraPermission(PermissionCallback callback) {
        requestPermission(callback, null, Manifest.permission.CAMERA);
    }

    public void requestCameraAndStoragePermissions(PermissionCallback callback) {
        requestPermission(callback, null,  Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A null rationale means no dialog is shown before the system prompt. Every permission passed
     * in must be granted for the request to count as a success.
     */
    private void requestPermission(final PermissionCallback permissionCallback, final String rationale, final String... permissions) {
        Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
            @Override
            public void onPermissionResult(Permiso.ResultSet resultSet) {
                // Verify that all permissions were granted.
                for (String permission : permissions) {
                    // The first refused permission ends the check. For example, camera granted but
                    // storage refused on the combined request reports denied.
                    if (!resultSet.isPermissionGranted(permission)) {
                        permissionCallback.onPermissionDenied();
                        return;
                    }
                }
                permissionCallback.onPermissionGranted();
            }

            @Override
            public void onRationaleRequested(Permiso.IOnRationaleProvided callback, String... permissions) {
                // When no text was given, onRationaleProvided is called at once so Permiso carries
                // on with the request without showing anything.
                if (rationale != null) {
                    Permiso.getInstance().showRationaleInDialog("", rationale, null, callback);
                } else {
                    callback.onRationaleProvided();
                }
            }
        }, permissions);
    }
}
