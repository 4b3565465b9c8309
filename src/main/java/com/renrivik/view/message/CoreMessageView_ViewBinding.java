/*
 * Binds messageTextView, failButton and editIcon from the inflated child layout and wires the fail
 * button to onRetryClick; unbind clears them again. Each lookup throws, naming the missing field.
 * Unbind may run once only: afterwards target is null and a second call throws
 * IllegalStateException.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class CoreMessageView_ViewBinding<T extends CoreMessageView> implements Unbinder {
  protected T target;

  private View retryClickView;

  public CoreMessageView_ViewBinding(final T target, View source) {
    this.target = target;

    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.messageTextView, "field 'messageTextView'", MessageTextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fail_button, "field 'failButton' and method 'onRetryClick'");
    target.failButton = Utils.castView(view, R.id.fail_button, "field 'failButton'", ImageButton.class);
    retryClickView = view;
    // Debounced, so quick repeated taps are dropped instead of each opening a retry dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryClick();
      }
    });
    target.editIcon = Utils.findRequiredView(source, R.id.edited, "field 'editIcon'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.messageTextView = null;
    target.failButton = null;
    target.editIcon = null;

    // The stored view lets the listener be removed after the target's failButton field has been
    // nulled.
    retryClickView.setOnClickListener(null);
    retryClickView = null;

    this.target = null;
  }
}
