/*
 * Screen that collects an email address and asks EmailSAMLPresenter whether that account signs in
 * through SAML. It implements EmailSAMLView, so the presenter drives it through showLoading,
 * hideLoading, the two navigate methods and showConnectionError, and reads or restores the field
 * through getEmail and setEmail. A supported result opens LoginWebViewActivity with the typed
 * address, and a disabled result opens LoginActivity. Work in progress is cancelled in onPause,
 * and also when the loading dialog is dismissed.
 */
package com.renrivik.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.greysonparrelli.permiso.Permiso;
import com.renrivik.Constants;
import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.util.KeyboardUtils;
import com.renrivik.util.SimpleTextWatcher;
import com.renrivik.util.ViewUtils;
import com.renrivik.view.LoginNavigatorView;

public class EmailSAMLActivity extends AppCompatActivity implements EmailSAMLView {
    private static final String TAG = EmailSAMLActivity.class.getSimpleName();

    @BindView(R.id.emailEditText)
    EditText emailEditText;

    @BindView(R.id.login_navigator_view)
    LoginNavigatorView loginNavigatorView;

    @BindView(R.id.signed_out_sign_up_textview)
    TextView signUpLink;

    @BindView(R.id.email_toolbar)
    Toolbar toolbar;

    @BindView(R.id.username_text_input_layout)
    TextInputLayout emailTextInputLayout;

    private ProgressDialog progressDialog;
    private EmailSAMLPresenter presenter;

    /**
     * Enables the navigator only while the field holds at least one character. Because this
     * watcher is added in init() before presenter.init() restores the saved email, a non-empty
     * saved address enables Next at startup. Updates are skipped while the field reference is
     * null.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (emailEditText != null) {
                loginNavigatorView.setEnabled(!emailEditText.getText().toString().isEmpty());
            }
        }
    };

    private View.OnClickListener checkEmailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears the previous connection error before a new check, so an old message does not
            // stay up while the request runs.
            emailTextInputLayout.setError("");
            presenter.checkForSAMLSupport();
        }
    };

    private View.OnClickListener backButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permiso keeps a single current activity. It is set here and again in onResume so that
        // permission prompts attach to this screen after returning from another one.
        Permiso.getInstance().setActivity(this);
        // Injection and ButterKnife.bind must run before the presenter is created and init() runs,
        // because both use injected members and bound views. init() must precede presenter.init()
        // so the text watcher sees the restored email.
        RenriVikApplication.getComponent(this).inject(this);
        setContentView(R.layout.email_saml_layout);
        ButterKnife.bind(this);

        presenter = new EmailSAMLPresenter(this, RenriVikApplication.getComponent(this));
        init();
        presenter.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Permiso.getInstance().setActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the permission result to Permiso, so callbacks registered through that library get
        // the answer.
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    private void init() {
        loginNavigatorView.setLeftButtonVisibility(View.VISIBLE);
        loginNavigatorView.setLeftButtonListener(backButtonListener);
        loginNavigatorView.setLeftButtonText(R.string.back);
        setToolBar(R.string.please_enter_your_email_address);

        loginNavigatorView.setRightButtonText(R.string.next);
        loginNavigatorView.setRightButtonListener(checkEmailListener);
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action starts the same SAML check as the Next button. Other
                // editor actions return false, so default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.checkForSAMLSupport();
                    return true;
                }
                return false;
            }
        });

        String uString = getResources().getString(R.string.signed_out_sign_up_text);
        SpannableString content = new SpannableString(uString);
        // The underline span covers the whole string, from index 0 to its length. A click opens
        // Constants.SIGN_UP_URI with ACTION_VIEW.
        content.setSpan(new UnderlineSpan(), 0, uString.length(), 0);
        signUpLink.setText(content);
        signUpLink.setTextColor(getResources().getColor(R.color.bright_blue_logo));
        signUpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Constants.SIGN_UP_URI);
                startActivity(browserIntent);
            }
        });
        signUpLink.setMovementMethod(LinkMovementMethod.getInstance());

        // Shows the keyboard and focuses the field at startup so the user can type straight away.
        KeyboardUtils.showKeyboard(this);
        emailEditText.setFocusable(true);
        emailEditText.requestFocus();
        emailEditText.addTextChangedListener(textWatcher);
    }

    @Override
    public void navigateSAMLSupported() {
        KeyboardUtils.hideKeyboard(this);
        hideLoading();
        // Uses the text currently in the field, which checkForSAMLSupport has already saved to
        // prefs.
        Intent intent = LoginWebViewActivity.createCloudIntent(this, emailEditText.getText().toString());
        startActivity(intent);
        ViewUtils.setOverrideForActivityForwardTransition(this);
    }

    @Override
    public void navigateSAMLDisabled() {
        hideLoading();
        Intent intent = LoginActivity.createCloudIntent(this);
        startActivity(intent);
        ViewUtils.setOverrideForActivityForwardTransition(this);
    }

    @Override
    public void showConnectionError() {
        // The error is shown on the TextInputLayout and stays until the next Next click clears it.
        emailTextInputLayout.setError(getString(R.string.error_could_not_verify_email));
    }

    @Override
    public void showLoading() {
        // The dialog is indeterminate and cancelable. Dismissing it, including a user cancel,
        // unsubscribes the request so no navigation follows. Each call creates a new dialog and
        // replaces the stored reference.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.checking_email), true, true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                presenter.unsubscribeFromSAMLSubscription();
            }
        });
    }

    @Override
    public void hideLoading() {
        // Also removes the delayed show runnable, so a result that arrives within the presenter's
        // delay never shows the dialog at all.
        presenter.removeHandlerCallbacks();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void setEmail(String text) {
        emailEditText.setText(text);
    }

    @Override
    public String getEmail() {
        return emailEditText.getText().toString();
    }

    /**
     * Sets a title only. Home and up buttons are disabled, because back is handled by the
     * navigator's left button.
     */
    public void setToolBar(int textId) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(textId);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribes on pause so a reply arriving in the background cannot navigate, and cancels
        // the delayed dialog so it never shows on a paused or finished screen.
        presenter.removeHandlerCallbacks();
        presenter.unsubscribeFromSAMLSubscription();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, EmailSAMLActivity.class);
    }

    @Override
    public void onBackPressed() {
        // The back transition override is applied after super.onBackPressed(), which finishes the
        // activity.
        super.onBackPressed();
        KeyboardUtils.hideKeyboard(this);
        ViewUtils.setOverrideForActivityBackTransition(this);
    }
}
