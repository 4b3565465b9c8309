/*
 * Binds a ConnectionStateView's message text and action button from a source view, and reads its
 * animation time and snackbar height from that view's resources. unbind() clears the two view
 * fields and may run only once.
 */
package com.renrivik.view;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class ConnectionStateView_ViewBinding<T extends ConnectionStateView> implements Unbinder {
  protected T target;

  @UiThread
  public ConnectionStateView_ViewBinding(T target) {
    // The one-argument form looks the views up inside the target itself.
    this(target, target);
  }

  @UiThread
  public ConnectionStateView_ViewBinding(T target, View source) {
    this.target = target;

    target.messageText = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageText'", TextView.class);
    target.labelButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'labelButton'", Button.class);

    Resources res = source.getResources();
    target.animationDuration = res.getInteger(R.integer.snackbar_animation_time);
    target.snackbarHeight = res.getDimensionPixelSize(R.dimen.snackbar_height);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The animation duration and height read from resources stay set after unbind; only the view
    // references are cleared.
    target.messageText = null;
    target.labelButton = null;

    this.target = null;
  }
}
