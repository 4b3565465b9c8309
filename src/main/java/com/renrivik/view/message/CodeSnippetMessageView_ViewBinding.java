/*
 * Binds the views of an inflated message_code_view layout into a CodeSnippetMessageView's fields
 * and wires click handling; unbind reverses this. Each required lookup throws if the id is
 * missing, naming the field in the message. The two clickable views are kept so their listeners
 * can be cleared later. Unbind may run once only: a second call finds target null and throws.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class CodeSnippetMessageView_ViewBinding<T extends CodeSnippetMessageView> implements Unbinder {
  protected T target;

  private View messageClickView;

  private View moreClickView;

  public CodeSnippetMessageView_ViewBinding(final T target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.message, "field 'messageView' and method 'onMoreClick'");
    target.messageView = Utils.castView(view, R.id.message, "field 'messageView'", CoreMessageView.class);
    messageClickView = view;
    // DebouncingOnClickListener drops rapid repeat clicks. Both the message view and the more view
    // forward the clicked view to the same onMoreClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClick(p0);
      }
    });
    // Uses the same R class for the icon id that the view's annotation names, not the app's own R.
    target.avatar = Utils.findRequiredViewAsType(source, com.pspdfkit.R.id.icon, "field 'avatar'", ImageView.class);
    target.dateDivider = Utils.findRequiredViewAsType(source, R.id.dateDivider, "field 'dateDivider'", DateHeaderView.class);
    view = Utils.findRequiredView(source, R.id.code_container_more, "field 'moreView' and method 'onMoreClick'");
    target.moreView = view;
    moreClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerView = null;
    target.messageView = null;
    target.avatar = null;
    target.dateDivider = null;
    target.moreView = null;

    // Listeners are cleared through the stored views, because the target's fields were already
    // nulled above.
    messageClickView.setOnClickListener(null);
    messageClickView = null;
    moreClickView.setOnClickListener(null);
    moreClickView = null;

    this.target = null;
  }
}
