/*
 * Looks up the domain entry view, the navigator view and the toolbar of a ServerDomainActivity by
 * id when constructed, and clears the three fields on unbind. Each lookup throws if the view is
 * missing or of another type. A second unbind throws IllegalStateException, because the first one
 * sets target to null.
 */
package com.renrivik.login;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.LoginNavigatorView;
import com.renrivik.view.login.ServerDomainView;

public class ServerDomainActivity_ViewBinding<T extends ServerDomainActivity> implements Unbinder {
  protected T target;

  public ServerDomainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.serverDomainView = Utils.findRequiredViewAsType(source, R.id.server_domain_view, "field 'serverDomainView'", ServerDomainView.class);
    target.loginNavigatorView = Utils.findRequiredViewAsType(source, R.id.login_navigator_view, "field 'loginNavigatorView'", LoginNavigatorView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.webview_app_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.serverDomainView = null;
    target.loginNavigatorView = null;
    target.toolbar = null;

    this.target = null;
  }
}
