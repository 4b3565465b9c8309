/*
 * ButterKnife binding for ImagePickerView: it finds the list, attach button and empty-state text
 * by ID and routes the button's clicks to onFabClick. unbind reverses this, clearing the fields
 * and the click listener.
 */
package com.renrivik.view;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class ImagePickerView_ViewBinding<T extends ImagePickerView> implements Unbinder {
  protected T target;

  /**
   * Holds the attach button view so unbind can detach its click listener.
   */
  private View view2131820935;

  public ImagePickerView_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the ID is missing from the inflated layout, naming the field
    // in the message.
    target.fileAttachmentRecycleView = Utils.findRequiredViewAsType(source, R.id.image_preview_recycleview, "field 'fileAttachmentRecycleView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fab_button_attach_image, "field 'attachFab' and method 'onFabClick'");
    target.attachFab = Utils.castView(view, R.id.fab_button_attach_image, "field 'attachFab'", FloatingActionButton.class);
    view2131820935 = view;
    // The debouncing listener drops rapid repeat taps, so one burst of clicks launches the chooser
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClick();
      }
    });
    target.noImagesTextView = Utils.findRequiredViewAsType(source, R.id.no_files_textview, "field 'noImagesTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.fileAttachmentRecycleView = null;
    target.attachFab = null;
    target.noImagesTextView = null;

    view2131820935.setOnClickListener(null);
    view2131820935 = null;

    this.target = null;
  }
}
