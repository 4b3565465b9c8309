/*
 * Routes an incoming link and shows no screen of its own. A SAML return starts the web-view login,
 * a signed-out user goes to the signed-out screen, and otherwise openChat handles the link. In
 * every case the activity finishes.
 */
package com.renrivik.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.renrivik.RenriVikApplication;
import com.renrivik.UriHandler;
import com.renrivik.beta.R;
import com.renrivik.login.LoginWebViewActivity;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AppStateManager;
import com.renrivik.util.JIDUtils;

import java.net.MalformedURLException;

import javax.inject.Inject;

/**
 * Opens renrivik: links: a room, a person or the lobby, and the return from an identity
 * provider's sign-in in the browser.
 */
public class UriHandlerActivity extends Activity {

    @Inject AppStateManager appState;
    @Inject UriHandler uriHandler;
    @Inject RenriVikPrefs prefs;
    @Inject RenriVikApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        Uri uri = getIntent().getData();
        // The SAML check comes first, so a return from the identity provider is handled even
        // though nobody is signed in yet.
        if (uriHandler.shouldHandleSAMLUri(uri)) {
            startActivity(LoginWebViewActivity.createSAMLLoginIntent(this));
        } else if (!app.isSignedIn()) {
            startActivity(SignedOutActivity.createIntent(this));
        } else {
            openChat(uri);
        }
        // finish runs on every path, including after openChat has caught a MalformedURLException.
        finish();
    }

    private void openChat(Uri uri) {
        try {
            // When handleUri returns true, the target is read from app's pending chat JID; a JID
            // that is neither a room nor a user falls back to the home screen.
            if (uriHandler.handleUri(uri)) {
                String jid = app.getPendingChatJid();
                if (JIDUtils.isRoomJid(jid) || JIDUtils.isUserJid(jid)) {
                    appState.showChat(this, jid);
                } else {
                    startActivity(HomeActivity.createIntent(this));
                }
            }
            // This check runs whether or not handleUri succeeded; a null uri is skipped here,
            // although handleUri has already received it.
            if (uri != null && uriHandler.uriContainsAudioOrVideo(uri)) {
                Toast.makeText(this, R.string.calls_not_supported, Toast.LENGTH_LONG).show();
            }
        } catch (MalformedURLException e) {
            Toast.makeText(this, R.string.invalid_link, Toast.LENGTH_LONG).show();
        }
    }
}
