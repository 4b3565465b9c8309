/*
 * Shows a waiting screen while sign-in runs, then moves on to the home screen or back to a login
 * screen. onCreate reads the SignInType extra. If the extra is absent it goes to
 * SignedOutActivity; otherwise it starts authManager's sign-in on an IO thread, with results on
 * the main thread. Outcomes arrive as event bus events, received only between onResume and
 * onPause. A full connection opens HomeActivity, while failed or lost connections set errorTitle
 * and errorMessage and show dialog 0. Both kinds of error dialog lead to navigateAfterFailure,
 * which rebuilds a login back stack chosen by signInType.
 */
package com.renrivik.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.atlassian.android.core.logging.Sawyer;
import com.greysonparrelli.permiso.Permiso;
import com.renrivik.RenriVikApplication;
import com.renrivik.activities.HomeActivity;
import com.renrivik.activities.SignedOutActivity;
import com.renrivik.beta.R;
import com.renrivik.events.DisconnectedEvent;
import com.renrivik.events.Event;
import com.renrivik.events.FullyConnectedEvent;
import com.renrivik.events.XMPPConnectionFailedEvent;
import com.renrivik.events.XMPPConnectionLostEvent;
import com.renrivik.model.RenriVikSession;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.KeyboardUtils;
import com.renrivik.util.ViewUtils;

import javax.inject.Inject;

import org.igniterealtime.jbosh.BOSHException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SigningInActivity extends AppCompatActivity {
    /**
     * Key of the intent extra holding a serialized SignInType. When onCreate finds no value under
     * it, the user is sent to the signed-out screen.
     */
    public static final String SIGN_IN_TYPE_EXTRA = "SigningInActivity.SignInType";
    @Inject
    AuthenticationManager authManager;

    @Inject
    RenriVikPrefs prefs;

    @Inject
    RenriVikApplication app;

    @BindView(R.id.signed_out_signing_in_text)
    TextView signingInText;
    @BindView(R.id.signed_out_signing_in_layout)
    LinearLayout signedOutSigningInLayout;

    private boolean networkIssueDetected;
    /**
     * Text for dialog 0. It is set just before showDialog(0) and saved across recreation so a
     * rebuilt dialog shows the same words; a null title leaves the dialog untitled.
     */
    private String errorTitle;
    private String errorMessage;
    private String signInText;

    protected static final String TAG = SigningInActivity.class.getSimpleName();
    private static final String ERROR_MESSAGE_BUNDLE_KEY = "errorMessage";
    private static final String ERROR_TITLE_BUNDLE_KEY = "errorTitle";
    private static final String SIGN_IN_TEXT_BUNDLE_KEY = "signInText";

    private SignInType signInType;
    /**
     * One handler shared by all instances, tied to the looper of the thread that first loads this
     * class. Because it outlives any single activity, the posted runnable is removed in onDestroy.
     */
    private static final Handler HANDLER = new Handler();
    /**
     * Ten seconds, in milliseconds, before the waiting text switches to the loading message.
     */
    private static final long LOADING_RENRIVIK_DELAY = 10000;
    CountDownTimer postiveMsgCountDownTimer;
    private Subscription signInSubscription;
    private Runnable loadingMessageRunnable;

    public enum SignInType {
        SERVER_OAUTH, SERVER, CLOUD;

        /**
         * Maps each session type to the sign-in type of the same name. A session type not listed
         * leaves the result null, and a null sessionType throws NullPointerException from the
         * switch.
         */
        public static SignInType convertFromSessionType(RenriVikSession.SessionType sessionType) {
            SignInType signInType = null;
            switch (sessionType) {
                case CLOUD:
                    signInType = CLOUD;
                    break;
                case SERVER:
                    signInType = SERVER;
                    break;
                case SERVER_OAUTH:
                    signInType = SERVER_OAUTH;
                    break;
            }
            return signInType;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Permiso.getInstance().setActivity(this);

        RenriVikApplication.getComponent(this).inject(this);

        // getSerializableExtra returns null when the extra is missing, and that null selects the
        // signed-out branch below.
        signInType = (SignInType)getIntent().getSerializableExtra(SIGN_IN_TYPE_EXTRA);

        // The layout is bound before branching so that the delayed runnable started by signIn has
        // a signingInText to update.
        initViews();

        if (signInType == null) {
            Intent intent = SignedOutActivity.createIntent(this);
            startActivity(intent);
            finish();
        } else {
            signIn();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky delivers the latest sticky event of each subscribed type at once. That
        // way a connection result posted while this screen was paused or not yet registered is
        // still handled.
        Event.eventBus.registerSticky(this);
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each cleanup is guarded because that object may never have been created, for example
        // when onCreate took the signed-out branch.
        if (postiveMsgCountDownTimer != null) postiveMsgCountDownTimer.cancel();
        if (signInSubscription != null) signInSubscription.unsubscribe();
        if (loadingMessageRunnable != null) HANDLER.removeCallbacks(loadingMessageRunnable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    private void initViews() {
        setContentView(R.layout.signing_in);
        ButterKnife.bind(this);

        signingInText.setText(signInText);
    }

    /**
     * Both factories add flags that start a new task and clear the existing one. This screen
     * becomes the root, so Back from it does not return to the screen that launched it.
     */
    public static Intent createIntent(Context context, SignInType signInType) {
        Intent intent = new Intent(context, SigningInActivity.class);
        intent.putExtra(SIGN_IN_TYPE_EXTRA, signInType);
        addExtras(intent);
        return intent;
    }

    public static Intent createIntent(Context context, RenriVikSession.SessionType sessionType) {
        Intent intent = new Intent(context, SigningInActivity.class);
        // A session type with no matching SignInType stores null here, which onCreate treats the
        // same as a missing extra.
        intent.putExtra(SIGN_IN_TYPE_EXTRA, SignInType.convertFromSessionType(sessionType));
        addExtras(intent);
        return intent;
    }

    private static void addExtras(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These strings let onCreateDialog rebuild dialog 0 with the same text after the activity
        // is recreated.
        outState.putString(ERROR_MESSAGE_BUNDLE_KEY, errorMessage);
        outState.putString(ERROR_TITLE_BUNDLE_KEY, errorTitle);
        outState.putString(SIGN_IN_TEXT_BUNDLE_KEY, signInText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            errorMessage = savedInstanceState.getString(ERROR_MESSAGE_BUNDLE_KEY);
            errorTitle = savedInstanceState.getString(ERROR_TITLE_BUNDLE_KEY);
            signInText = savedInstanceState.getString(SIGN_IN_TEXT_BUNDLE_KEY);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events posted while paused are missed unless they are sticky, in which case
        // registerSticky in onResume picks them up.
        Event.eventBus.unregister(this);
    }

    public void signIn() {
        // The delayed loading message is scheduled before the subscription, so it is queued even
        // if sign-in fails at once.
        showLoadingMessages();

        // The result callbacks run on the main thread, so the error handler can show a dialog. The
        // success callback does nothing; moving on waits for a FullyConnectedEvent.
        signInSubscription = authManager.startSignInProcess()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void object) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The stored authorization code, the auth state and the app data are
                        // cleared before the dialog appears, so a later attempt starts without
                        // them.
                        Sawyer.e(TAG, throwable, "Failed to login!");
                        prefs.authorizationCode().delete();
                        authManager.clearAuth();
                        app.clearData();
                        showCoralAuthTokenFailureErrorDialog();
                    }
                });

    }

    private void showLoadingMessages() {
        // Kept in a field so onDestroy can remove it from the shared handler.
        loadingMessageRunnable = new Runnable() {
            @Override
            public void run() {
                signingInText.setText(R.string.loading_renrivik);
            }
        };
        HANDLER.postDelayed(loadingMessageRunnable, LOADING_RENRIVIK_DELAY);
    }

    public void onEvent(XMPPConnectionFailedEvent event) {
        // The title is cleared so the dialog shows only the event's message.
        errorTitle = null;
        errorMessage = event.getMessage();
        // The dialog work is posted to the UI thread because this handler is not guaranteed to run
        // there. A failure to show the dialog is logged rather than thrown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removing dialog 0 first forces onCreateDialog to run again with the new
                    // text, since otherwise the managed dialog from an earlier showDialog would be
                    // reused.
                    removeDialog(0);
                    showDialog(0);
                } catch (Exception e) {
                    Sawyer.e(TAG, e, "Failed to show error dialog. ");
                }
            }
        });
    }

    public void onEvent(FullyConnectedEvent event) {
        // Any FullyConnectedEvent, including a sticky one delivered on registration, moves on to
        // the home screen.
        showSignedInActivity();
    }

    public void onEventMainThread(DisconnectedEvent event) {
        // Only a BAD_CREDENTIALS disconnect is acted on. A dialog then appears only if the
        // application has recorded a disconnection error.
        if (DisconnectedEvent.DisconnectType.BAD_CREDENTIALS.equals(event.getType()))
            checkConnectionError(true);
    }

    private void showSignedInActivity() {
        // A broadcast with a fixed action is sent before HomeActivity starts; whatever receives it
        // is outside this class.
        sendBroadcast(new Intent("com.renrivik.intent.FINISH_NON_BACKSTACK"));
        Intent intent = HomeActivity.createIntent(this);
        // The original action and extras are forwarded, so an incoming action such as an
        // ACTION_SEND share reaches HomeActivity.
        intent.setAction(getIntent().getAction());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // For ACTION_SEND the flags set by HomeActivity.createIntent are kept. For any other
        // action setFlags replaces them with FLAG_ACTIVITY_SINGLE_TOP alone.
        if (!Intent.ACTION_SEND.equals(getIntent().getAction())) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // Unregistering before the next screen starts stops further connection events from
        // reaching this finishing activity.
        Event.eventBus.unregister(this);
        startActivity(intent);
        ViewUtils.setOverrideForActivityForwardTransition(this);
        finish();
    }

    public void onEventMainThread(XMPPConnectionLostEvent event) {
        boolean wasRemoteConnectionFailedError = false;
        // The message is read only when both the exception and its message exist. A BOSHException
        // whose message mentions remote-connection-failed is ignored, as is an event with no
        // exception; any other exception shows the connection-lost dialog.
        if (event.getException() != null && event.getException().getMessage() != null) {
            wasRemoteConnectionFailedError = event.getException() instanceof BOSHException &&
                    event.getException().getMessage().contains("remote-connection-failed");
        }
        if (event.getException() != null && !wasRemoteConnectionFailedError) {
            errorTitle = null;
            errorMessage = getString(R.string.connection_state_lost);
            removeDialog(0);
            showDialog(0);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage)
                .setCancelable(false)
                .setTitle(errorTitle)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int ignore) {
                        navigateAfterFailure();
                    }
                });
        return builder.create();

    }


    public void navigateAfterFailure() {
        // Each login type first adds the declared parent activities of LoginActivity, then the
        // next screen. That is EmailSAMLActivity for CLOUD and ServerDomainActivity for both
        // server types. The default branch starts SignedOutActivity alone, and every branch
        // finishes this activity.
        TaskStackBuilder stack = TaskStackBuilder.create(this);

        switch (signInType) {
            case CLOUD:
                stack.addParentStack(LoginActivity.class);
                stack.addNextIntent(EmailSAMLActivity.createIntent(this));
                stack.startActivities();
                finish();
                break;
            case SERVER_OAUTH:
                stack.addParentStack(LoginActivity.class);
                stack.addNextIntent(ServerDomainActivity.createIntent(this));
                stack.startActivities();
                finish();
                break;
            case SERVER:
                stack.addParentStack(LoginActivity.class);
                stack.addNextIntent(ServerDomainActivity.createIntent(this));
                stack.startActivities();
                finish();
                break;
            default:
                stack.addNextIntent(SignedOutActivity.createIntent(this));
                stack.startActivities();
                finish();
        }
        ViewUtils.setOverrideForActivityBackTransition(this);
    }

    /**
     * Returns true only when the application holds a disconnection error. That error's type
     * description and message fill dialog 0, and the error is then cleared from the application,
     * so this method shows a given error at most once.
     */
    private boolean checkConnectionError(boolean ignoreNoConnectionError) {
        boolean isConnectionError = false;

        if (app.disconnectionError != null) {
            isConnectionError = true;
            errorTitle = app.disconnectionError.getType().getDescription();
            errorMessage = app.disconnectionError.getMessage();
            removeDialog(0);
            showDialog(0);
            app.clearConnectionError();
        }

        return isConnectionError;
    }

    /**
     * Shown directly with show() rather than through showDialog, so it uses fixed string resources
     * instead of errorTitle and errorMessage, and it is not a managed dialog.
     */
    private void showCoralAuthTokenFailureErrorDialog(){
        new AlertDialog.Builder(this)
                .setMessage(R.string.connection_state_lost)
                .setCancelable(false)
                .setTitle(R.string.error_login_cloud_login_for_server_title)
                .setPositiveButton(R.string.go_to_login, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int ignore) {
                        navigateAfterFailure();
                    }
                })
                .show();
    }
}
