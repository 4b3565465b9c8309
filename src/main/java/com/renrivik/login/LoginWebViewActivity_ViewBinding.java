/*
 * Binds three views of a LoginWebViewActivity by resource id when constructed and clears them on
 * unbind. findRequiredViewAsType throws if a view is missing or of another type, so the layout
 * must contain all three ids. unbind works once: it nulls the activity's fields and then target,
 * so a second call throws IllegalStateException.
 */
package com.renrivik.login;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.login.AIDWebViewWrapper;

public class LoginWebViewActivity_ViewBinding<T extends LoginWebViewActivity> implements Unbinder {
  protected T target;

  public LoginWebViewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.aidView = Utils.findRequiredViewAsType(source, R.id.webview_holder, "field 'aidView'", AIDWebViewWrapper.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.webview_app_bar, "field 'toolbar'", Toolbar.class);
    target.samlView = Utils.findRequiredViewAsType(source, R.id.saml_login_verification, "field 'samlView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.aidView = null;
    target.toolbar = null;
    target.samlView = null;

    this.target = null;
  }
}
