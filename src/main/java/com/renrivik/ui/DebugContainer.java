/*
 * Dialog fragment that shows the app id as its title and the build details as its message, with an
 * OK button that closes it.
 */
package com.renrivik.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.renrivik.beta.BuildConfig;

/**
 * Debug panel of the drawer: the build this app was made from.
 */
public class DebugContainer extends DialogFragment {
    private static final String TAG = DebugContainer.class.getSimpleName();

    public static void showDebug(FragmentManager fragmentManager) {
        // The class's simple name serves as the fragment tag.
        new DebugContainer().show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The message reads version name, code in brackets, flavour, build type and git sha. For
        // example, "2.1 (40) beta debug 1a2b3c".
        return new AlertDialog.Builder(getActivity())
                .setTitle(BuildConfig.APPLICATION_ID)
                .setMessage(BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ") " + BuildConfig.FLAVOR
                        + " " + BuildConfig.BUILD_TYPE + " " + BuildConfig.GIT_SHA)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
