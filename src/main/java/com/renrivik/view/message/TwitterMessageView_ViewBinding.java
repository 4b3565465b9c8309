/*
 * Links a TwitterMessageView to its seven child views, found by id under source, and clears them
 * all on unbind. A second unbind finds target already null and throws IllegalStateException.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class TwitterMessageView_ViewBinding<T extends TwitterMessageView> implements Unbinder {
  protected T target;

  public TwitterMessageView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view found is not of the given
    // class, so the layout must hold all seven.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", CoreMessageView.class);
    target.showMoreLessView = Utils.findRequiredViewAsType(source, R.id.showMoreLessView, "field 'showMoreLessView'", ShowMoreLessView.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profileImage, "field 'profileImage'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.tweet, "field 'content'", TextView.class);
    // Unlike the other six, the avatar's id comes from a different resource class, so the layout
    // must use that id for the avatar.
    target.avatar = Utils.findRequiredViewAsType(source, com.pspdfkit.R.id.icon, "field 'avatar'", ImageView.class);
    target.dateDivider = Utils.findRequiredViewAsType(source, R.id.dateDivider, "field 'dateDivider'", DateHeaderView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerView = null;
    target.messageView = null;
    target.showMoreLessView = null;
    target.profileImage = null;
    target.content = null;
    target.avatar = null;
    target.dateDivider = null;

    this.target = null;
  }
}
