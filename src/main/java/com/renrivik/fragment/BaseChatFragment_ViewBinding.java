/*
 * Butter Knife binding for BaseChatFragment. The constructor finds the toolbar view by id in the
 * given root view and assigns it to the fragment's toolbar. unbind clears the toolbar field and
 * the target, and throws if called a second time.
 */
package com.renrivik.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.ChatHostToolbar;

public class BaseChatFragment_ViewBinding<T extends BaseChatFragment> implements Unbinder {
  protected T target;

  public BaseChatFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Butter Knife throws here if the view is missing or has the wrong type, using the quoted
    // field description in the error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.message_list_fragment_toolbar, "field 'toolbar'", ChatHostToolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    this.target = null;
  }
}
