/*
 * Screen where the user types an email and password for cloud or server sign-in. Callers pick the
 * mode through createCloudIntent, which sets a boolean extra, or createServerIntent, which sets
 * none, so server mode is the default. onCreate injects the authentication manager, inflates and
 * binds the layout, then passes the mode flag to the LoginView. The LoginView calls back through
 * the listener methods: a submit stores the credentials in the authentication manager and opens
 * SigningInActivity with the matching sign-in type, and a cloud address typed in server mode shows
 * a dialog offering the email/SAML screen.
 */
package com.renrivik.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.greysonparrelli.permiso.Permiso;
import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.controls.AIDLoginViewListener;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.KeyboardUtils;
import com.renrivik.util.ViewUtils;
import com.renrivik.view.LoginNavigatorView;
import com.renrivik.view.LoginView;

import javax.inject.Inject;

public class LoginActivity extends AppCompatActivity implements AIDLoginViewListener {

  /**
   * Intent extra key, written by createCloudIntent and read in initViews, so both must keep using
   * this same field.
   */
  private static String CLOUD_LOGIN = "CLOUD_LOGIN";
  @Inject AuthenticationManager authManager;

  @BindView(R.id.server_login_view)  LoginView loginView;
  @BindView(R.id.login_navigator_view) LoginNavigatorView loginNavigatorView;
  @BindView(R.id.webview_app_bar) Toolbar toolbar;

  /**
   * setSupportActionBar must run before getSupportActionBar, otherwise there is no bar to
   * configure. Home and up are turned off, so there is no toolbar arrow and leaving the screen
   * goes through the navigator's left button instead.
   */
  public void setToolBar(int resId) {
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(resId);
      actionBar.setHomeButtonEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setDisplayShowHomeEnabled(false);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Permiso is pointed at this activity here and again in onResume, so that permission requests
    // and results are routed to whichever activity is in front.
    Permiso.getInstance().setActivity(this);
    // Injection has to come before initViews, because the listener registered there can call
    // submit methods that use authManager.
    RenriVikApplication.getComponent(this).inject(this);
    initViews();
  }

  private void initViews() {
    // The layout must be inflated before ButterKnife.bind, because binding looks up required views
    // by id and throws if they are missing.
    setContentView(R.layout.server_login_view);
    ButterKnife.bind(this);
    loginView.setAIDLoginViewListener(this);
    loginView.setNavigatorView(loginNavigatorView);
    // When the extra is absent it reads as false, so an intent from createServerIntent puts the
    // view in server mode.
    if (getIntent().getBooleanExtra(CLOUD_LOGIN, false)) {
      loginView.setCloudMode(true);
    } else {
      loginView.setCloudMode(false);
    }

    setToolBar(R.string.server_login_title);
    loginNavigatorView.setRightButtonText(R.string.submit_button_title);
    loginNavigatorView.setLeftButtonVisibility(View.VISIBLE);
    // The left button goes through onBackPressed, so it gets the same back transition as the
    // hardware back key.
    loginNavigatorView.setLeftButtonListener(v -> onBackPressed());
    loginNavigatorView.setLeftButtonText(R.string.back);
  }

  @Override public void onResume() {
    super.onResume();
    Permiso.getInstance().setActivity(this);
    loginView.onResume();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
  }

  public static Intent createCloudIntent(Context context) {
    Intent i = new Intent(context, LoginActivity.class);
    i.putExtra(CLOUD_LOGIN, true);
    return i;
  }

  public static Intent createServerIntent(Context context) {
    return new Intent(context, LoginActivity.class);
  }


  /**
   * Every menu item, including home, finishes the screen. The result of super is still returned to
   * the framework.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean res = super.onOptionsItemSelected(item);
    finish();
    ViewUtils.setOverrideForActivityBackTransition(this);
    return res;
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    ViewUtils.setOverrideForActivityBackTransition(this);
  }

  /**
   * The "edit" button has no listener, so it only closes the dialog and leaves the user on the
   * form to correct the address. The other button opens the email/SAML screen and finishes this
   * one.
   */
  @Override public void onCloudAddressForServerLoginError() {
    new AlertDialog.Builder(this)
        .setMessage(R.string.error_login_cloud_login_for_server)
        .setCancelable(false)
        .setTitle(R.string.error_login_cloud_login_for_server_title)
        .setPositiveButton(R.string.edit, null)
        .setNegativeButton(R.string.go_to_login, (first, second) -> {
          startActivity(EmailSAMLActivity.createIntent(this));
          finish();
          ViewUtils.setOverrideForActivityBackTransition(this);
        })
        .show();
  }

  /**
   * The keyboard is hidden and the credentials are stored before SigningInActivity starts. This
   * activity is not finished, so back returns to the filled-in form.
   */
  @Override public void onServerInformationSubmit(String email, String pw) {
    KeyboardUtils.hideKeyboard(this);
    authManager.setUserNameAndPassword(email, pw);
    startActivity(SigningInActivity.createIntent(this, SigningInActivity.SignInType.SERVER));
    ViewUtils.setOverrideForActivityForwardTransition(this);
  }

  /**
   * Same steps as the server submit, but SigningInActivity is started with the CLOUD type.
   */
  @Override public void onCloudInformationSubmit(String email, String pw) {
    KeyboardUtils.hideKeyboard(this);
    authManager.setUserNameAndPassword(email, pw);
    startActivity(SigningInActivity.createIntent(this, SigningInActivity.SignInType.CLOUD));
    ViewUtils.setOverrideForActivityForwardTransition(this);
  }
}
