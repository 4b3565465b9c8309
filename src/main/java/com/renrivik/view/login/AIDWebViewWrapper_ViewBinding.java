/*
 * Looks up the progress bar, the web view and the error panel with its text in a wrapper's layout,
 * and stores them in the wrapper's fields. unbind() nulls all four fields, and a second unbind
 * throws IllegalStateException.
 */
package com.renrivik.view.login;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.atlassian.id.android.ui.AIDWebView;
import com.renrivik.beta.R;

public class AIDWebViewWrapper_ViewBinding<T extends AIDWebViewWrapper> implements Unbinder {
  protected T target;

  public AIDWebViewWrapper_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the view with that id is missing or has another type, so the layout
    // must contain all four views.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", AIDWebView.class);
    target.webviewError = Utils.findRequiredViewAsType(source, R.id.webview_error, "field 'webviewError'", RelativeLayout.class);
    target.webviewErrorText = Utils.findRequiredViewAsType(source, R.id.aid_webview_error_text, "field 'webviewErrorText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;
    target.webView = null;
    target.webviewError = null;
    target.webviewErrorText = null;

    this.target = null;
  }
}
