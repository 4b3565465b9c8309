/*
 * Settings screen that hosts a SettingsFragment through the single-fragment base, injects prefs
 * and the XMPP service, and sets the title.
 */
package com.renrivik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.fragment.SettingsFragment;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.xmpp.RenriVikXmppService;

import javax.inject.Inject;

public class SettingsActivity extends SingleFragmentActivity {

    @Inject RenriVikPrefs prefs;
    @Inject RenriVikXmppService api;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate, which is where createFragment is called, so prefs
        // and api are still null while the fragment is created.
        RenriVikApplication.getComponent(this).inject(this);
        setTitle(R.string.settings);
    }

    @Override
    protected Fragment createFragment() {
        return SettingsFragment.newInstance();
    }
}
