/*
 * Butter Knife binding that points CodeFragment's codeView at the WebView with id code_view, and
 * sets it back to null in unbind.
 */
package com.renrivik.codeview;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class CodeFragment_ViewBinding<T extends CodeFragment> implements Unbinder {
  protected T target;

  public CodeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // This throws when the view is missing or is not a WebView; the quoted field name appears in
    // that message.
    target.codeView = Utils.findRequiredViewAsType(source, R.id.code_view, "field 'codeView'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.codeView = null;

    this.target = null;
  }
}
