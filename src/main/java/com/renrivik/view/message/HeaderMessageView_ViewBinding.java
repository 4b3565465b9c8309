/*
 * Connects HeaderMessageView's fields to child views found by id in the inflated layout and routes
 * sender taps to onClickSender. unbind clears those fields and the click listener, and may be
 * called only once.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class HeaderMessageView_ViewBinding<T extends HeaderMessageView> implements Unbinder {
  protected T target;

  private View senderView;

  public HeaderMessageView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws with a message naming the field if the id is absent, so a layout without these views
    // fails at bind time.
    view = Utils.findRequiredView(source, R.id.senderTextView, "field 'senderTextView' and method 'onClickSender'");
    target.senderTextView = Utils.castView(view, R.id.senderTextView, "field 'senderTextView'", TextView.class);
    senderView = view;
    // The debouncing listener suppresses rapid repeated taps before they reach onClickSender.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSender();
      }
    });
    target.timeView = Utils.findRequiredViewAsType(source, R.id.timeView, "field 'timeView'", TextView.class);
    target.dotView = Utils.findRequiredViewAsType(source, R.id.dotLabel, "field 'dotView'", TextView.class);
    target.editedView = Utils.findRequiredViewAsType(source, R.id.editedLabel, "field 'editedView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.senderTextView = null;
    target.timeView = null;
    target.dotView = null;
    target.editedView = null;

    // senderView is kept only so that its click listener can be removed here.
    senderView.setOnClickListener(null);
    senderView = null;

    this.target = null;
  }
}
