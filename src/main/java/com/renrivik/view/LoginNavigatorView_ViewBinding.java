/*
 * Fills LoginNavigatorView's two button fields by id and clears them on unbind; a missing view or
 * a different widget type fails in the constructor.
 */
package com.renrivik.view;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class LoginNavigatorView_ViewBinding<T extends LoginNavigatorView> implements Unbinder {
  protected T target;

  public LoginNavigatorView_ViewBinding(T target, View source) {
    this.target = target;

    target.firstButton = Utils.findRequiredViewAsType(source, R.id.right_button, "field 'firstButton'", Button.class);
    target.leftButton = Utils.findRequiredViewAsType(source, R.id.left_button, "field 'leftButton'", Button.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // target is nulled at the end, so this check makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.firstButton = null;
    target.leftButton = null;

    this.target = null;
  }
}
