/*
 * Landing screen shown when nobody is signed in. After injection it marks the start as not cold
 * and inflates the signed-out layout. It then wires the navigator's forward button to open either
 * EmailSAMLActivity or ServerDomainActivity, depending on the chooser's selection. Only the
 * forward button is shown.
 */
package com.renrivik.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renrivik.RenriVikApplication;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.api.HttpApi;
import com.renrivik.beta.R;
import com.renrivik.login.EmailSAMLActivity;
import com.renrivik.login.ServerDomainActivity;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;
import com.renrivik.view.LoginChooserView;
import com.renrivik.view.LoginNavigatorView;
import com.renrivik.xmpp.RenriVikXmppService;

import javax.inject.Inject;

/**
 * The landing page when nobody is signed in: choose a cloud account or a self-hosted server.
 */
public class SignedOutActivity extends AppCompatActivity {

    @Inject RenriVikApplication app;
    @Inject RenriVikXmppService api;
    @Inject RenriVikPrefs prefs;
    @Inject AuthenticationManager authManager;
    @Inject RenriVikNotificationManager notificationManager;
    @Inject PerfAnalyticsMonitor perfAnalyticsMonitor;
    @Inject HttpApi httpApi;

    public static Intent createIntent(Context context) {
        return new Intent(context, SignedOutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        // This must follow inject, because perfAnalyticsMonitor is null until then.
        perfAnalyticsMonitor.setColdStart(false);
        setContentView(R.layout.signed_out);

        final LoginChooserView chooser = (LoginChooserView) findViewById(R.id.login_chooser);
        LoginNavigatorView navigator = (LoginNavigatorView) findViewById(R.id.login_navigator);
        navigator.setLeftButtonVisibility(View.GONE);
        navigator.setRightButtonText(R.string.next);
        // The selection is read when the button is clicked, not when the listener is set, so the
        // latest choice counts: true opens EmailSAMLActivity, false opens ServerDomainActivity.
        navigator.setRightButtonListener(v -> startActivity(chooser.getSelection()
                ? EmailSAMLActivity.createIntent(this)
                : ServerDomainActivity.createIntent(this)));
    }
}
