/*
 * Connects a LinkMessageView's seven view fields to child views looked up by id under a source
 * view, and clears them on unbind. Each id must exist in the inflated link layout with a matching
 * type, or the constructor throws before any field is used. A second unbind throws because the
 * first one left target null.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class LinkMessageView_ViewBinding<T extends LinkMessageView> implements Unbinder {
  protected T target;

  public LinkMessageView_ViewBinding(T target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", CoreMessageView.class);
    target.showMoreLessView = Utils.findRequiredViewAsType(source, R.id.showMoreLessView, "field 'showMoreLessView'", ShowMoreLessView.class);
    // The field named profileImage is bound to the link image id, and LinkMessageView loads the
    // link thumbnail into it.
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.linkImage, "field 'profileImage'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.linkInfo, "field 'content'", TextView.class);
    // This id comes from a library's resource class, not the app's R.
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

    // Marks the binding as spent and drops the reference to the view.
    this.target = null;
  }
}
