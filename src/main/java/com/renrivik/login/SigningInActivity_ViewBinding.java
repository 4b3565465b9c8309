/*
 * Looks up the two required views of a SigningInActivity inside the given root view and stores
 * them on the activity's fields, then sets those fields back to null on unbind.
 */
package com.renrivik.login;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class SigningInActivity_ViewBinding<T extends SigningInActivity> implements Unbinder {
  protected T target;

  public SigningInActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.signedOutSigningInLayout = Utils.findRequiredViewAsType(source, R.id.signed_out_signing_in_layout, "field 'signedOutSigningInLayout'", LinearLayout.class);
    target.signingInText = Utils.findRequiredViewAsType(source, R.id.signed_out_signing_in_text, "field 'signingInText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.signedOutSigningInLayout = null;
    target.signingInText = null;

    this.target = null;
  }
}
