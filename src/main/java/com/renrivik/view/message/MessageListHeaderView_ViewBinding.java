/*
 * Binds MessageListHeaderView's progress bar and text fields to views looked up by id in the
 * source view, and clears them on unbind. One instance serves one target.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class MessageListHeaderView_ViewBinding<T extends MessageListHeaderView> implements Unbinder {
  protected T target;

  public MessageListHeaderView_ViewBinding(T target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.message_list_header_progress, "field 'progressBar'", ProgressBar.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.message_list_header_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Target is nulled below, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;
    target.text = null;

    this.target = null;
  }
}
