/*
 * Binds seven child views of MessageVideoView from source by id in the constructor, and clears
 * them all in unbind, which throws if called a second time.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class MessageVideoView_ViewBinding<T extends MessageVideoView> implements Unbinder {
  protected T target;

  public MessageVideoView_ViewBinding(T target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", CoreMessageView.class);
    target.showMoreLessView = Utils.findRequiredViewAsType(source, R.id.showMoreLessView, "field 'showMoreLessView'", ShowMoreLessView.class);
    // The thumbnail and content ids must be in the inflated video layout; a missing or mistyped
    // view makes the lookup throw, naming the field in its message.
    target.thumbnailImage = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnailImage'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    // The avatar is looked up under an id from a different R class than the other six views.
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
    target.thumbnailImage = null;
    target.content = null;
    target.avatar = null;
    target.dateDivider = null;

    // Dropping target makes any later unbind call hit the IllegalStateException above.
    this.target = null;
  }
}
