/*
 * Hosts SettingsFragment inside a titled dialog: the child is put into the dialog's container once
 * the view exists, and activity results sent to this dialog are passed on to its child fragments.
 */
package com.renrivik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrivik.beta.R;

public class SettingsDialogFragment extends BaseDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SettingsFragment fragment = SettingsFragment.newInstance();

        // Uses the child fragment manager so the settings fragment lives and ends with this
        // dialog.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // replace with a fixed tag swaps in a new SettingsFragment each time the view is created
        // instead of stacking another one.
        transaction.replace(R.id.settings_dialog_fragment, fragment, SettingsFragment.class.getSimpleName()).commit();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.settings);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every child receives every result, so each child must check requestCode itself.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
