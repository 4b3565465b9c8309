/*
 * ButterKnife binding for CreateRoomFragment: it finds the create view and routes its clicks to
 * createRoom, and unbind removes the listener and both references.
 */
package com.renrivik.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class CreateRoomFragment_ViewBinding<T extends CreateRoomFragment> implements Unbinder {
  protected T target;

  private View createView;

  public CreateRoomFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with id create.
    view = Utils.findRequiredView(source, R.id.create, "method 'createRoom'");
    createView = view;
    // The debouncing listener ignores a tap that comes right after another one, so a quick double
    // tap calls createRoom only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createRoom();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    createView.setOnClickListener(null);
    createView = null;

    this.target = null;
  }
}
