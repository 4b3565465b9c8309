/*
 * Binds views from the drawer layout to fields of a NavigationDrawerFragment and sends avatar
 * clicks to its onAvatarClick. The constructor does all the lookups and wiring. unbind nulls the
 * bound fields, removes the click listener and drops the target, so a second unbind throws.
 */
package com.renrivik.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class NavigationDrawerFragment_ViewBinding<T extends NavigationDrawerFragment> implements Unbinder {
  protected T target;

  private View view_userImage;

  public NavigationDrawerFragment_ViewBinding(final T target, View source) {
    this.target = target;
    View view;

    // Each required lookup throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.drawerList, "field 'recyclerView'", RecyclerView.class);
    target.containerDrawerImage = Utils.findRequiredViewAsType(source, R.id.containerDrawerImage, "field 'containerDrawerImage'", RelativeLayout.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userTitle = Utils.findRequiredViewAsType(source, R.id.userTitle, "field 'userTitle'", TextView.class);
    target.userMentionName = Utils.findRequiredViewAsType(source, R.id.userMentionName, "field 'userMentionName'", TextView.class);
    target.userEmail = Utils.findRequiredViewAsType(source, R.id.userEmail, "field 'userEmail'", TextView.class);
    target.userImage = Utils.findRequiredViewAsType(source, R.id.userImage, "field 'userImage'", ImageView.class);
    // The avatar view is kept in its own field so that unbind can remove the click listener.
    view = Utils.findRequiredView(source, R.id.userImage, "method 'onAvatarClick'");
    view_userImage = view;
    // The debouncing listener drops rapid repeat clicks before calling onAvatarClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so calling unbind twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.containerDrawerImage = null;
    target.userName = null;
    target.userTitle = null;
    target.userMentionName = null;
    target.userEmail = null;
    target.userImage = null;

    // The listener is removed before the reference is dropped, so the view no longer calls into
    // the target.
    view_userImage.setOnClickListener(null);
    view_userImage = null;

    this.target = null;
  }
}
