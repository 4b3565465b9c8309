/*
 * Binds the three view fields of a LoginActivity by id from a source view when constructed, and
 * clears them again in unbind. Each lookup uses findRequiredViewAsType, so a missing id or a view
 * of the wrong type throws at construction with the field named in the message. unbind nulls the
 * fields and then the target reference itself.
 */
package com.renrivik.login;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.LoginNavigatorView;
import com.renrivik.view.LoginView;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.loginView = Utils.findRequiredViewAsType(source, R.id.server_login_view, "field 'loginView'", LoginView.class);
    target.loginNavigatorView = Utils.findRequiredViewAsType(source, R.id.login_navigator_view, "field 'loginNavigatorView'", LoginNavigatorView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.webview_app_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loginView = null;
    target.loginNavigatorView = null;
    target.toolbar = null;

    this.target = null;
  }
}
