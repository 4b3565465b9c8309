/*
 * Links a RevealView to its toggle button and label, found by id under source. unbind clears both
 * references, and a second unbind throws IllegalStateException.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.ToggleArrowButton;

public class RevealView_ViewBinding<T extends RevealView> implements Unbinder {
  protected T target;

  public RevealView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view found has another class.
    target.revealButton = Utils.findRequiredViewAsType(source, R.id.revealButton, "field 'revealButton'", ToggleArrowButton.class);
    target.text = Utils.findRequiredViewAsType(source, com.pspdfkit.R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.revealButton = null;
    target.text = null;

    this.target = null;
  }
}
