/*
 * Binds RoomInfoFragment's view field to the RoomInfoView with id roomInfoView when constructed,
 * and clears that field again in unbind.
 */
package com.renrivik.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.controls.RoomInfoView;

public class RoomInfoFragment_ViewBinding<T extends RoomInfoFragment> implements Unbinder {
  protected T target;

  public RoomInfoFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.view = Utils.findRequiredViewAsType(source, R.id.roomInfoView, "field 'view'", RoomInfoView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
  }
}
