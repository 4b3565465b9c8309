/*
 * Binds EmailSAMLActivity's five view fields by looking up each id under the given root view.
 * unbind() nulls those fields and releases the target.
 */
package com.renrivik.login;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.LoginNavigatorView;

public class EmailSAMLActivity_ViewBinding<T extends EmailSAMLActivity> implements Unbinder {
  protected T target;

  public EmailSAMLActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // field name appears in that error.
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", EditText.class);
    target.loginNavigatorView = Utils.findRequiredViewAsType(source, R.id.login_navigator_view, "field 'loginNavigatorView'", LoginNavigatorView.class);
    target.signUpLink = Utils.findRequiredViewAsType(source, R.id.signed_out_sign_up_textview, "field 'signUpLink'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.email_toolbar, "field 'toolbar'", Toolbar.class);
    target.emailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.username_text_input_layout, "field 'emailTextInputLayout'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Bindings can be cleared only once. A second call finds target null, because the end of this
    // method sets it to null, and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emailEditText = null;
    target.loginNavigatorView = null;
    target.signUpLink = null;
    target.toolbar = null;
    target.emailTextInputLayout = null;

    this.target = null;
  }
}
