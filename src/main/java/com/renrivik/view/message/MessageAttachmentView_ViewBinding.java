/*
 * Binds MessageAttachmentView's child views: the constructor looks up six required views in source
 * by id and stores each in a field of the target, and unbind sets all six fields back to null. A
 * binding can be unbound once; it holds its target until then.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class MessageAttachmentView_ViewBinding<T extends MessageAttachmentView> implements Unbinder {
  protected T target;

  public MessageAttachmentView_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, so the layout inflated
    // into source must contain all six ids.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    target.infoView = Utils.findRequiredViewAsType(source, R.id.attachmentInfoView, "field 'infoView'", MessageAttachmentInfoView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", CoreMessageView.class);
    // The avatar id comes from the com.pspdfkit R class, not from com.renrivik.beta.R.
    target.avatar = Utils.findRequiredViewAsType(source, com.pspdfkit.R.id.icon, "field 'avatar'", ImageView.class);
    target.dateDivider = Utils.findRequiredViewAsType(source, R.id.dateDivider, "field 'dateDivider'", DateHeaderView.class);
    target.showMoreLessView = Utils.findRequiredViewAsType(source, R.id.showMoreLessView, "field 'showMoreLessView'", ShowMoreLessView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerView = null;
    target.infoView = null;
    target.messageView = null;
    target.avatar = null;
    target.dateDivider = null;
    target.showMoreLessView = null;

    this.target = null;
  }
}
