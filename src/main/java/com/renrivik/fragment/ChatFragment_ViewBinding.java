/*
 * Binds chatHostToolbar on a ChatFragment after the parent binding has run, and clears it again on
 * unbind after the parent's unbind.
 */
package com.renrivik.fragment;

import android.view.View;

import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.ChatHostToolbar;

public class ChatFragment_ViewBinding<T extends ChatFragment> extends BaseChatFragment_ViewBinding<T> {
  public ChatFragment_ViewBinding(T target, View source) {
    super(target, source);

    // findRequiredViewAsType throws if the view is missing or is of another type.
    target.chatHostToolbar = Utils.findRequiredViewAsType(source, R.id.chat_host_toolbar, "field 'chatHostToolbar'", ChatHostToolbar.class);
  }

  @Override public void unbind() {
    T target = this.target;

    super.unbind();

    target.chatHostToolbar = null;
  }
}
