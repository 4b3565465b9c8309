/*
 * Collects an email, a password and, outside cloud mode, a server host for sign-in, prefills them
 * from stored preferences and hands submissions to an AIDLoginViewListener. init restores saved
 * values and attaches the watchers. Text changes, onResume and setNavigatorView run
 * checkSignInButton, which enables the navigator's right button only when the needed fields are
 * filled. setNavigatorView makes this view that button's click handler, so onClick is the main
 * submit path: it checks and stores the host settings before notifying the listener. setCloudMode
 * switches the form between modes and, for cloud, writes fixed hosts into preferences.
 */
package com.renrivik.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.Constants;
import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.controls.AIDLoginViewListener;
import com.renrivik.crypto.SimpleCrypto;
import com.renrivik.pref.RenriVikPrefs;
import com.renrivik.services.AuthenticationManager;
import com.renrivik.util.SimpleTextWatcher;

public class LoginView extends ScrollView implements View.OnClickListener {

    @BindView(R.id.signed_out_username_editText) EditText usernameEditText;

    @BindView(R.id.signed_out_password_editText) EditText passwordEditText;

    @BindView(R.id.signed_out_server_editText) EditText serverEditText;

    @BindView(R.id.requireCertValidation) CheckBox requireCertValidation;

    @BindView(R.id.remember_password) CheckBox savePassword;

    @BindView(R.id.require_cert_validation_text) TextView certValidationText;

    @BindView(R.id.remember_password_text) TextView rememberPasswordText;

    @BindView(R.id.server_text_input_layout) TextInputLayout serverTextInputLayout;

    @BindView(R.id.username_text_input_layout) TextInputLayout usernameTextInputLayout;

    @BindView(R.id.password_text_input_layout) TextInputLayout passwordTextInputLayout;

    private static final String TAG = LoginView.class.getSimpleName();

    /**
     * Changed only by setCloudMode; until then it is false, so the form needs a server entry and
     * checks it on submit.
     */
    private boolean cloudMode;

    AIDLoginViewListener listener;

    RenriVikPrefs prefs;

    SimpleCrypto crypto;

    AuthenticationManager authManager;

    LoginNavigatorView navigatorView;

    public LoginView(Context context) {
        super(context);
        init();
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoginView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Injection comes first because the prefill below reads prefs and crypto, and binding must
     * come before any listener on the bound fields.
     */
    void init() {
        RenriVikApplication.getComponent(getContext()).inject(this);
        inflate(getContext(), R.layout.server_login, this);
        ButterKnife.bind(this);

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done on the password keyboard submits as a server login at once, without the
                // mode check, host checks or preference writes that onClick performs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String email = usernameEditText.getText().toString();
                    String pw = passwordEditText.getText().toString();
                    listener.onServerInformationSubmit(email, pw);
                    handled = true;
                }
                return handled;
            }
        });

        savePassword.setChecked(prefs.savePassword().get());
        savePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.savePassword().set(isChecked);
                // drop the stored password once it should no longer be saved
                if (!isChecked) {
                    prefs.pw().delete();
                }
            }
        });

        String email = prefs.email().get();
        String encryptedPw = prefs.pw().get();
        String serverHost = prefs.connectHost().get();
        usernameEditText.setText(email);

        // When the stored host is the one setCloudMode writes for cloud login, the server field is
        // left empty rather than showing it.
        if (!"chat-main.service.example".equals(serverHost)) {
            serverEditText.setText(serverHost);
        } else {
            serverEditText.setText("");
        }

        // only set the password if we actually have saved a password
        if (encryptedPw.length() > 0) {
            // If decryption throws, the error is logged and the password field stays empty, so
            // init still finishes.
            try {
                passwordEditText.setText(crypto.decrypt(encryptedPw));
            } catch (Exception e) {
                Sawyer.e("ServerLoginView", e, "Failed to decrypt stored PW: ");
            }
        }

        setRequireCertValidationCheckbox(prefs.requireCertValidation().get());
        usernameEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
        serverEditText.addTextChangedListener(textWatcher);
        // Tapping the label toggles its checkbox, which through the listener above also updates
        // savePassword and may delete the stored password.
        rememberPasswordText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = savePassword.isChecked();
                savePassword.setChecked(!checked);
            }
        });

        certValidationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = requireCertValidation.isChecked();
                requireCertValidation.setChecked(!checked);
            }
        });
    }

    public void onResume() {
        // refresh the state of the sign-in button
        handleTextChanged(usernameEditText.getText());
        handleTextChanged(passwordEditText.getText());
        handleTextChanged(serverEditText.getText());
        usernameTextInputLayout.setHint(getResources().getString(R.string.email));
        serverTextInputLayout.setHint(getResources().getString(R.string.signed_out_server_text));
        passwordTextInputLayout.setHint(getResources().getString(R.string.signed_out_password_text));
    }

    public void setAIDLoginViewListener(AIDLoginViewListener listener) {
        this.listener = listener;
    }

    private void setRequireCertValidationCheckbox(boolean check) {
        requireCertValidation.setChecked(check);
    }

    /**
     * Makes this view the right-button handler so its onClick submits, then syncs the button state
     * with the fields; a null navigator is stored and only skips that wiring.
     */
    public void setNavigatorView(LoginNavigatorView loginNavigatorView) {
        this.navigatorView = loginNavigatorView;
        if (navigatorView != null) {
            navigatorView.setRightButtonListener(this);
        }
        checkSignInButton();

    }

    @Override
    public void onClick(View v) {
        // The email is saved before any check, so it is kept even when the server entry is
        // rejected.
        String email = usernameEditText.getText().toString();
        String pw = passwordEditText.getText().toString();
        String server = serverEditText.getText().toString().trim();
        prefs.email().set(email);

        if (!cloudMode) {
            if (!Patterns.IP_ADDRESS.matcher(server).matches()
                    && !Constants.DOMAIN_PATTERN.matcher(server).matches()) {
                new AlertDialog.Builder(getContext()).setMessage(R.string.server_validation_error_message)
                        .setCancelable(false)
                        .setTitle(R.string.server_validation_error_title)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else {
                // The connect host is stored before the default-host check, so it is kept even
                // when the error callback below fires.
                prefs.connectHost().set(server);
                if (!authManager.isDefaultConnectHost(server)) {
                    // a self-hosted server uses its connect host as bosh host and keeps the stored chat host
                    String resolvedBoshHost = server;
                    String resolvedChatHost = prefs.chatHost().get();

                    Sawyer.d(TAG, "Resolved bosh host: %s", resolvedBoshHost);
                    prefs.boshHost().set(resolvedBoshHost);
                    Sawyer.d(TAG, "Resolved chathost: %s", resolvedChatHost);
                    prefs.chatHost().set(resolvedChatHost);
                } else {
                    // For the default host, the bosh host becomes the same fixed value
                    // setCloudMode writes.
                    prefs.boshHost().set("bosh.service.example");
                }
                prefs.requireCertValidation().set(requireCertValidation.isChecked());

                // The default host is refused in server mode and reported to the listener. Any
                // other host disables the sign-in button, which stays off until a later text
                // change re-enables it, and is then submitted.
                if (authManager.isDefaultConnectHost(server)) {
                    listener.onCloudAddressForServerLoginError();
                } else {
                    navigatorView.setEnabled(false);
                    listener.onServerInformationSubmit(email, pw);
                }
            }
        } else {
            // Cloud mode skips host checks and preference writes here; setCloudMode(true) has
            // already stored the hosts.
            listener.onCloudInformationSubmit(email, pw);
        }
    }

    private boolean isNinjaCluster(String server) {
        return server.endsWith("cluster.example");
    }

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            handleTextChanged(s);
        }
    };

    /**
     * The Editable is not read; every change rechecks all three fields through checkSignInButton.
     */
    private void handleTextChanged(Editable s) {
        checkSignInButton();
    }

    /**
     * Example: with email and password filled and the server field empty, the button is enabled
     * only in cloud mode; if either of the first two is empty, it is disabled. With no navigator
     * this does nothing.
     */
    private void checkSignInButton() {
        if (usernameEditText.getText().length() > 0 && passwordEditText.getText().length() > 0 && (cloudMode
                || serverEditText.getText().length() > 0)) {
            if (navigatorView != null) {
                navigatorView.setEnabled(true);
            }
        } else if (navigatorView != null) {
            navigatorView.setEnabled(false);
        }
    }

    /**
     * Does not rerun checkSignInButton, so the button follows the new mode only after the next
     * text change, onResume or setNavigatorView.
     */
    public void setCloudMode(boolean cloudMode) {
        this.cloudMode = cloudMode;
        // Cloud mode locks the email field, focuses the password and overwrites the connect, bosh
        // and chat hosts and the certificate flag every time it is set.
        if (cloudMode) {
            serverEditText.setVisibility(View.GONE);
            usernameEditText.setClickable(false);
            usernameEditText.setEnabled(false);
            passwordEditText.setFocusable(true);
            passwordEditText.requestFocus();
            usernameEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.ash_gray));
            requireCertValidation.setVisibility(View.GONE);
            certValidationText.setVisibility(View.GONE);
            prefs.connectHost().set("chat-main.service.example");
            prefs.boshHost().set("bosh.service.example");
            prefs.requireCertValidation().set(true);
            prefs.chatHost().set("chat.service.example");
        } else {
            // Server mode unlocks the email field and shows the server field and certificate
            // option; the server field itself is left disabled and gray.
            usernameEditText.setClickable(true);
            usernameEditText.setEnabled(true);
            usernameEditText.requestFocus();
            serverEditText.setVisibility(View.VISIBLE);
            serverEditText.setClickable(false);
            serverEditText.setEnabled(false);
            serverEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.ash_gray));
            requireCertValidation.setVisibility(View.VISIBLE);
            certValidationText.setVisibility(View.VISIBLE);
        }
    }
}
