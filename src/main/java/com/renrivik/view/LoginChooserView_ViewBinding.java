/*
 * Fills the nine view fields of a LoginChooserView by id from a source view and clears them again.
 * The constructor looks up each required view and checks its type, so a layout missing one of
 * these ids or holding a different widget type fails at bind time. unbind nulls every field and
 * then the stored target, so a second unbind throws IllegalStateException.
 */
package com.renrivik.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class LoginChooserView_ViewBinding<T extends LoginChooserView> implements Unbinder {
  protected T target;

  /**
   * The target is kept so unbind can reach the same fields later.
   */
  public LoginChooserView_ViewBinding(T target, View source) {
    this.target = target;

    target.headerSubtext = Utils.findRequiredViewAsType(source, R.id.header_subtext, "field 'headerSubtext'", TextView.class);
    target.addAccountSubtext = Utils.findRequiredViewAsType(source, R.id.add_account_subtext_textview, "field 'addAccountSubtext'", TextView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.cloudSubtext = Utils.findRequiredViewAsType(source, R.id.cloud_subtext, "field 'cloudSubtext'", TextView.class);
    target.serverSubtext = Utils.findRequiredViewAsType(source, R.id.server_subtext, "field 'serverSubtext'", TextView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.radioCloud = Utils.findRequiredViewAsType(source, R.id.radio_cloud, "field 'radioCloud'", RadioButton.class);
    target.radioServer = Utils.findRequiredViewAsType(source, R.id.radio_server, "field 'radioServer'", RadioButton.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.blue_header, "field 'header'", RelativeLayout.class);
  }

  @Override public void unbind() {
    // Copying target into a local lets the null check catch a repeat call before any field is
    // touched.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerSubtext = null;
    target.addAccountSubtext = null;
    target.logo = null;
    target.cloudSubtext = null;
    target.serverSubtext = null;
    target.radioGroup = null;
    target.radioCloud = null;
    target.radioServer = null;
    target.header = null;

    this.target = null;
  }
}
