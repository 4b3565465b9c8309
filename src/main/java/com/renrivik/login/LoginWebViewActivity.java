/*
 * Hosts a web view that runs an identity sign-in against a base URL taken from the intent, and can
 * also finish a pending SAML transaction when started with the SAML flag. onCreate reads the
 * sign-in type, base URL, title and email extras, builds a SAML client against the stored API
 * host, binds the views and starts the web view, then runs the SAML step if asked. Both routes end
 * in the same listener. It stores the token's code, encrypted with the device id, and its group id
 * in prefs, resets host and credential prefs for cloud or server depending on the base URL, and
 * starts SigningInActivity. SAML failures show a dialog that rebuilds a back stack ending at the
 * email/SAML screen.
 */
package com.renrivik.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.atlassian.android.core.logging.Sawyer;
import com.greysonparrelli.permiso.Permiso;
import com.renrivik.RenriVikApplication;
import com.renrivik.aid.RenriVikAIDAuthToken;
import com.renrivik.beta.R;
import com.renrivik.client.SamlClient;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.http.AuthClient;
import com.renrivik.http.model.auth.IDPTransactionResult;
import com.renrivik.http.util.logging.LogLevel;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.ViewUtils;
import com.renrivik.view.login.AIDWebViewWrapper;
import com.renrivik.xmpp.RenriVikXmppService;

import javax.inject.Inject;

import okhttp3.OkHttpClient;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;

public class LoginWebViewActivity extends AppCompatActivity {

  /**
   * Boolean extra set by createSAMLLoginIntent. When true, onCreate also runs
   * performSamlAuthentication after the web view is set up.
   */
  public static final String HANDLE_SAML_LOGIN = "handleSamlLogin";
  private static final String SIGN_IN_TYPE_EXTRA = "LoginWebActivity.SIGN_IN_TYPE";
  private static final String LOGIN_WEB_ACTIVITY_BASE_URL_EXTRA = "LoginWebActivity.BASE_URL";
  private static final String LOGIN_WEB_ACTIVITY_TITLE_EXTRA = "LoginWebActivity.TITLE";
  private static final String LOGIN_WEB_ACTIVITY_EMAIL_EXTRA = "LoginWebActivity.EMAIL";

  @Inject RenriVikXmppService api;
  @Inject AuthenticationManager authManager;
  @Inject Scheduler mainScheduler;
  @Inject Scheduler ioScheduler;
  @Inject SimpleCrypto simpleCrypto;
  @Inject RenriVikPrefs prefs;
  @Inject RenriVikApplication app;

  @BindView(R.id.webview_holder)
  AIDWebViewWrapper aidView;

  @BindView(R.id.webview_app_bar) Toolbar toolbar;
  @BindView(R.id.saml_login_verification) FrameLayout samlView;

  /**
   * Null when the intent carries no type, which is the case for the cloud and SAML intents.
   */
  private SigningInActivity.SignInType signInType;
  private String baseUrl;
  private String title;
  private String email;
  private SamlClient samlClient;
  /**
   * Kept so that onDestroy can cancel a SAML request that is still in flight.
   */
  private Subscription samlSubscription;

  private static final String TAG = LoginWebViewActivity.class.getSimpleName();

  /**
   * Shared by the web view and by the SAML path, so both sign-in routes store tokens and reset
   * prefs in the same way.
   */
  private final AIDWebViewWrapper.RenriVikAIDListener authListener = new AIDWebViewWrapper.RenriVikAIDListener() {
    @Override public void onAIDTokenReceived(final RenriVikAIDAuthToken token) {
      // For example, createCloudIntent sets no type, so the type starts null and becomes CLOUD
      // here.
      if (signInType == null) signInType = SigningInActivity.SignInType.CLOUD;

      // This is an exact string match against the base URL that createCloudIntent sets. Any other
      // value takes the server branch and forces SERVER_OAUTH, including the null base URL from
      // the SAML intent.
      if ("https://www.renrivik.com".equals(baseUrl)) {
        Sawyer.d(TAG, "Callback from Web was cloud!, Resetting connect and bosh host to defaults");
        setPrefsForCloudLogin();

      } else {
        signInType = SigningInActivity.SignInType.SERVER_OAUTH;
        setPrefsForServerLogin();
      }

      // The code is encrypted with the device id before it is stored, while the group id is stored
      // as received.
      prefs.authorizationCode().set(simpleCrypto.encryptWithDeviceId(token.getCode()));
      prefs.groupId().set(token.getGroupId());

      prefs.pw().delete();

      // This activity is not finished, so it stays below SigningInActivity on the back stack.
      startActivity(SigningInActivity.createIntent(LoginWebViewActivity.this, signInType));
      ViewUtils.setOverrideForActivityForwardTransition(LoginWebViewActivity.this);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Permiso.getInstance().setActivity(this);

    // Injection must come first, because setSamlClient and initViews both read prefs.
    RenriVikApplication.getComponent(this).inject(this);

    // getSerializableExtra returns null when the extra is absent, which the token listener later
    // handles.
    signInType = (SigningInActivity.SignInType) getIntent().getSerializableExtra(SIGN_IN_TYPE_EXTRA);

    baseUrl = getIntent().getStringExtra(LOGIN_WEB_ACTIVITY_BASE_URL_EXTRA);
    title = getIntent().getStringExtra(LOGIN_WEB_ACTIVITY_TITLE_EXTRA);
    email = getIntent().getStringExtra(LOGIN_WEB_ACTIVITY_EMAIL_EXTRA);

    // Only createServerIntent supplies a title, so the cloud and SAML intents fall back to the
    // cloud title.
    if (title == null) {
      title = getString(R.string.cloud_login_title);
    }

    // Order matters here. initViews binds the toolbar that setToolBar uses, and the SAML step
    // needs both samlClient and the bound samlView.
    setSamlClient();
    initViews();
    setToolBar(title);

    if (getIntent().getBooleanExtra(HANDLE_SAML_LOGIN, false)) {
      performSamlAuthentication();
    }
  }

  private void setSamlClient() {
    // The API host is read once, when the client is built. Logging is off and a new OkHttpClient
    // is used.
    AuthClient authClient =
        AuthClient.with(prefs.apiHost().get()).logLevel(LogLevel.NONE).client(new OkHttpClient()).build();
    samlClient = new SamlClient(authClient.authMechanismsService());
  }

  @Override protected void onResume() {
    super.onResume();
    Permiso.getInstance().setActivity(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Unsubscribing stops the SAML callbacks from touching prefs or showing a dialog after the
    // activity is destroyed.
    if (samlSubscription != null) {
      samlSubscription.unsubscribe();
    }
    if (aidView != null) {
      aidView.reset();
    }
  }

  /**
   * Unlike LoginActivity, this screen shows an up arrow. Tapping it finishes the screen with the
   * back transition.
   */
  public void setToolBar(String title) {
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(title);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
        ViewUtils.setOverrideForActivityBackTransition(LoginWebViewActivity.this);
      }
    });
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean res = super.onOptionsItemSelected(item);
    finish();
    ViewUtils.setOverrideForActivityBackTransition(this);
    return res;
  }

  @Override public void onBackPressed() {
    // Back first steps through the web view's own history and only leaves the screen once there is
    // none left.
    if (aidView.canGoBack()) {
      aidView.goBack();
    } else {
      super.onBackPressed();
      ViewUtils.setOverrideForActivityBackTransition(this);
    }
  }

  private void initViews() {
    setContentView(R.layout.web_view);

    ButterKnife.bind(this);
    // Certificate validation is read from prefs at this point. The email is null for server
    // intents, which set none.
    aidView.init(baseUrl, this, authListener, prefs.requireCertValidation().get(), email);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      // Restores the web view's page state after the activity is recreated.
      aidView.restoreState(savedInstanceState);
    }
  }

  public static Intent createCloudIntent(Context context, String email) {
    final Intent i = new Intent(context, LoginWebViewActivity.class);
    i.putExtra(LOGIN_WEB_ACTIVITY_BASE_URL_EXTRA, "https://www.renrivik.com");
    i.putExtra(LOGIN_WEB_ACTIVITY_EMAIL_EXTRA, email);
    return i;
  }

  /**
   * The parameters come in the order title, base URL, context, unlike the other factories, which
   * take the context first.
   */
  public static Intent createServerIntent(String title, String baseurl, Context context) {
    final Intent i = new Intent(context, LoginWebViewActivity.class);
    i.putExtra(LOGIN_WEB_ACTIVITY_BASE_URL_EXTRA, baseurl);
    i.putExtra(SIGN_IN_TYPE_EXTRA, SigningInActivity.SignInType.SERVER_OAUTH);
    i.putExtra(LOGIN_WEB_ACTIVITY_TITLE_EXTRA, title);
    return i;
  }

  private void showSAMLAuthError() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.saml_auth_error)
        .setCancelable(false)
        .setPositiveButton(getString(R.string.ok), (first, second) -> {
          TaskStackBuilder stackBuilder = TaskStackBuilder.create(LoginWebViewActivity.this);
          stackBuilder.addParentStack(LoginActivity.class);
          stackBuilder.addNextIntent(EmailSAMLActivity.createIntent(LoginWebViewActivity.this));
          stackBuilder.startActivities();
          finish();
        });
    builder.show();
  }

  public static Intent createSAMLLoginIntent(Context context) {
    final Intent i = new Intent(context, LoginWebViewActivity.class);
    i.putExtra(HANDLE_SAML_LOGIN, true);
    // These flags clear the existing task, so this activity becomes its root. That is why the
    // error dialog rebuilds a back stack rather than just finishing.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return i;
  }

  private void performSamlAuthentication() {
    samlView.setVisibility(View.VISIBLE);

    String privateKey = prefs.samlPrivateKey().get();
    // An empty stored key means there is no transaction to finish, so the error dialog is shown
    // without any request.
    if (privateKey.isEmpty()) {
      showSAMLAuthError();
    } else {
      // The request is subscribed on ioScheduler and its results are observed on mainScheduler.
      // Both callbacks then touch prefs and dialogs.
      samlSubscription = samlClient.finishIDPTransaction(privateKey)
          .subscribeOn(ioScheduler)
          .observeOn(mainScheduler)
          .subscribe(new Action1<IDPTransactionResult>() {
            @Override public void call(IDPTransactionResult result) {
              // The key is deleted on both success and error, so it is used only once. A second
              // attempt finds it empty and shows the error dialog.
              prefs.samlPrivateKey().delete();
              if (!result.isValid()) {
                showSAMLAuthError();
              } else {
                // A valid result goes through the same listener as the web path. Because the SAML
                // intent has no base URL, this lands in the server branch.
                authListener.onAIDTokenReceived(new RenriVikAIDAuthToken(result.code, result.groupId));
              }
            }
          }, new Action1<Throwable>() {
            @Override public void call(Throwable takeThis) {
              prefs.samlPrivateKey().delete();
              showSAMLAuthError();
            }
          });
    }
  }

  /**
   * Puts the connect and BOSH hosts back to fixed values, drops the tokens, turns certificate
   * validation on, clears the in-memory and saved credentials, and deletes the per-server host
   * prefs.
   */
  private void setPrefsForCloudLogin() {
    prefs.connectHost().set("chat-main.renrivik.com");
    prefs.boshHost().set("likeabosh.renrivik.com");

    prefs.refreshToken().delete();
    prefs.oauth2Token().delete();
    prefs.requireCertValidation().set(true);
    //Clear out the current credentials
    app.setCredentials(null, null);
    prefs.pw().delete();
    prefs.savePassword().delete();

    //Clear out the host prefs
    prefs.webHost().delete();
    prefs.apiHost().delete();
    prefs.chatHost().delete();
    prefs.mucHost().delete();
  }

  /**
   * The server branch keeps the host and certificate prefs and only drops the password and the
   * tokens.
   */
  private void setPrefsForServerLogin() {
    prefs.pw().delete();
    prefs.refreshToken().delete();
    prefs.oauth2Token().delete();
    prefs.savePassword().delete();
  }
}
