/*
 * Looks up the ten sign-in widgets of a LoginView in the given source view and stores them in the
 * view's fields. These are the username, password and server fields with their input layouts, plus
 * the certificate-validation and remember-password check boxes with their labels. Each lookup
 * throws if no view of that id and type exists. unbind() sets all ten fields back to null and may
 * be called only once.
 */
package com.renrivik.view;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class LoginView_ViewBinding<T extends LoginView> implements Unbinder {
  protected T target;

  public LoginView_ViewBinding(final T target, View source) {
    this.target = target;

    // The quoted field description is the text used in the error when the view is missing or has
    // another type.
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.signed_out_username_editText, "field 'usernameEditText'", EditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.signed_out_password_editText, "field 'passwordEditText'", EditText.class);
    target.serverEditText = Utils.findRequiredViewAsType(source, R.id.signed_out_server_editText, "field 'serverEditText'", EditText.class);
    target.requireCertValidation = Utils.findRequiredViewAsType(source, R.id.requireCertValidation, "field 'requireCertValidation'", CheckBox.class);
    target.savePassword = Utils.findRequiredViewAsType(source, R.id.remember_password, "field 'savePassword'", CheckBox.class);
    target.certValidationText = Utils.findRequiredViewAsType(source, R.id.require_cert_validation_text, "field 'certValidationText'", TextView.class);
    target.rememberPasswordText = Utils.findRequiredViewAsType(source, R.id.remember_password_text, "field 'rememberPasswordText'", TextView.class);
    target.serverTextInputLayout = Utils.findRequiredViewAsType(source, R.id.server_text_input_layout, "field 'serverTextInputLayout'", TextInputLayout.class);
    target.usernameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.username_text_input_layout, "field 'usernameTextInputLayout'", TextInputLayout.class);
    target.passwordTextInputLayout = Utils.findRequiredViewAsType(source, R.id.password_text_input_layout, "field 'passwordTextInputLayout'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently, because the first one clears target at
    // its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.usernameEditText = null;
    target.passwordEditText = null;
    target.serverEditText = null;
    target.requireCertValidation = null;
    target.savePassword = null;
    target.certValidationText = null;
    target.rememberPasswordText = null;
    target.serverTextInputLayout = null;
    target.usernameTextInputLayout = null;
    target.passwordTextInputLayout = null;

    // Dropping the target reference means this binding object no longer holds the view after
    // unbinding.
    this.target = null;
  }
}
