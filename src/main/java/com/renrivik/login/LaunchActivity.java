/*
 * Launch screen that waits for device registration to finish and then routes the user. The route
 * is HomeActivity when the session can be skipped, SignedOutActivity when not authenticated, and
 * SigningInActivity when authenticated. Each route starts the next activity and finishes this one.
 * Any exception while checking auth wipes the stored credentials and data before falling back to
 * the signed-out screen.
 */
package com.renrivik.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.atlassian.android.core.logging.Sawyer;
import com.greysonparrelli.permiso.Permiso;
import com.renrivik.DeviceRegistrar;
import com.renrivik.RenriVikApplication;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.beta.R;
import com.renrivik.model.RenriVikSession;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.services.RenriVikNotificationManager;

import javax.inject.Inject;

/**
 * Entry point: goes straight to HomeActivity if the user can skip the signed-out screen,
 * otherwise to SignedOutActivity when not authenticated, or to SigningInActivity.
 */
public class LaunchActivity extends AppCompatActivity {
    private static final String TAG = LaunchActivity.class.getSimpleName();

    @Inject AuthenticationManager authManager;
    @Inject RenriVikApplication app;
    @Inject RenriVikPrefs prefs;
    @Inject DeviceRegistrar deviceRegistrar;
    @Inject PerfAnalyticsMonitor perfMonitor;
    @Inject RenriVikNotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenriVikApplication.getComponent(this).inject(this);
        Permiso.getInstance().setActivity(this);
        // Routing waits for this callback, so nothing is shown and no layout is set until
        // registration reports back.
        deviceRegistrar.register(() -> {
            if (canSkipSignedOut()) {
                showSignedInActivity();
            }
            else {
                // The cold-start flag is cleared only on the path that does not go straight to
                // HomeActivity.
                perfMonitor.setColdStart(false);
                loginOrSignIn();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Permiso.getInstance().setActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    private void loginOrSignIn() {
        setContentView(R.layout.signed_out);
        ButterKnife.bind(this);

        try {
            if (!authManager.isAuthed()) {
                Intent intent = SignedOutActivity.createIntent(this);
                startActivity(intent);
                finish();
            }
            else {
                Sawyer.d(TAG, "Did not have a session or rooms and users were empty - doing sign in!");
                signIn();
            }
        }
        catch (Exception e) {
            // Any exception here clears the saved password, the auth state and the app data, then
            // shows SignedOutActivity, so the next launch starts from the signed-out state.
            Sawyer.e("SignedOutActivity", e, "Error while trying to auto-login.  Deleting cached info.");
            prefs.pw().delete();
            authManager.clearAuth();
            app.clearData();
            startActivity(SignedOutActivity.createIntent(this));
            finish();
        }
    }

    private void signIn() {
        // The stored session type is passed on, so SigningInActivity knows which sign-in path to
        // resume.
        RenriVikSession.SessionType sessionType = authManager.getSessionType();
        Intent intent = SigningInActivity.createIntent(this, sessionType);
        startActivity(intent);
        finish();
    }

    private boolean canSkipSignedOut() {
        // Short-circuits: an app that is already fully connected skips the auth checks. Otherwise
        // the user needs both auth and auto-login permission.
        return app.isFullyConnected || (authManager.isAuthed() && authManager.canAutoLogin());
    }

    private void showSignedInActivity() {
        // Sent to any receiver registered for this action before HomeActivity starts.
        sendBroadcast(new Intent("com.renrivik.intent.FINISH_NON_BACKSTACK"));
        Intent intent = HomeActivity.createIntent(this);
        // Copies the launch intent's action and extras, so shared content reaches HomeActivity
        // unchanged.
        intent.setAction(getIntent().getAction());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        if (!Intent.ACTION_SEND.equals(getIntent().getAction())) {
            // setFlags replaces any flags createIntent set, so they are replaced only for
            // non-share launches, while ACTION_SEND intents keep them.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(intent);
        finish();
    }
}
