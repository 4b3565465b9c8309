/*
 * Connects an IntegrationMessageView's eight view fields to child views looked up by id under a
 * source view, and later clears them. The constructor does all lookups at once, so a layout that
 * lacks one of these ids, or holds a view of another type under it, fails with an exception there
 * rather than at first use. unbind works once: it sets target to null, so a second call throws.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.LeftStrokeRelativeLayout;

public class IntegrationMessageView_ViewBinding<T extends IntegrationMessageView> implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
   */
  protected T target;

  public IntegrationMessageView_ViewBinding(T target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.headerView, "field 'headerView'", HeaderMessageView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", CoreMessageView.class);
    // The avatar id comes from a library's resource class rather than the app's own R, so the
    // layout must give the avatar image that id.
    target.avatar = Utils.findRequiredViewAsType(source, com.pspdfkit.R.id.icon, "field 'avatar'", ImageView.class);
    target.dateDivider = Utils.findRequiredViewAsType(source, R.id.dateDivider, "field 'dateDivider'", DateHeaderView.class);
    target.strokeLayout = Utils.findRequiredViewAsType(source, R.id.left_stroke_layout, "field 'strokeLayout'", LeftStrokeRelativeLayout.class);
    target.showMoreLessView = Utils.findRequiredViewAsType(source, R.id.showMoreLessView, "field 'showMoreLessView'", ShowMoreLessView.class);
    target.cardDescriptionView = Utils.findRequiredViewAsType(source, R.id.card_description, "field 'cardDescriptionView'", CardDescriptionView.class);
    target.cardHeaderView = Utils.findRequiredViewAsType(source, R.id.card_header, "field 'cardHeaderView'", CardHeaderView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerView = null;
    target.messageView = null;
    target.avatar = null;
    target.dateDivider = null;
    target.strokeLayout = null;
    target.showMoreLessView = null;
    target.cardDescriptionView = null;
    target.cardHeaderView = null;

    // Dropping the reference lets the view be collected and makes any later unbind fail fast.
    this.target = null;
  }
}
