/*
 * Looks up eight child views of a layout by id, stores them in UserInfoView's fields, and clears
 * them again on unbind. The constructor does all the lookups at once. unbind nulls every bound
 * field and forgets the target, so each binding can be released only once.
 */
package com.renrivik.controls;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.message.MessageTextView;

public class UserInfoView_ViewBinding<T extends UserInfoView> implements Unbinder {
  protected T target;

  public UserInfoView_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class. The quoted text names the field in that error message, so a layout change shows
    // up here at bind time.
    target.photoImageView = Utils.findRequiredViewAsType(source, R.id.photoImageView, "field 'photoImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", MessageTextView.class);
    target.emailTextView = Utils.findRequiredViewAsType(source, R.id.emailTextView, "field 'emailTextView'", TextView.class);
    target.availabilityTextView = Utils.findRequiredViewAsType(source, R.id.availabilityTextView, "field 'availabilityTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.mentionText = Utils.findRequiredViewAsType(source, R.id.mentionText, "field 'mentionText'", TextView.class);
    target.userNameText = Utils.findRequiredViewAsType(source, R.id.userNameText, "field 'userNameText'", TextView.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Because target is cleared on the last line, a second unbind call fails here instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photoImageView = null;
    target.titleTextView = null;
    target.emailTextView = null;
    target.availabilityTextView = null;
    target.timeTextView = null;
    target.mentionText = null;
    target.userNameText = null;
    target.titleLayout = null;

    this.target = null;
  }
}
