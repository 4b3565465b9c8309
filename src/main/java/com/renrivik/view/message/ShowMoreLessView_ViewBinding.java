/*
 * Links a ShowMoreLessView to its label, arrow, divider and container, found by id under source,
 * and reads the show-less height from the resources as whole pixels. unbind nulls the four view
 * fields and throws if it is called a second time.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;

public class ShowMoreLessView_ViewBinding<T extends ShowMoreLessView> implements Unbinder {
  protected T target;

  public ShowMoreLessView_ViewBinding(T target, View source) {
    this.target = target;

    target.showMoreLessLabel = Utils.findRequiredViewAsType(source, R.id.show_more_less_label, "field 'showMoreLessLabel'", TextView.class);
    target.arrowView = Utils.findRequiredViewAsType(source, R.id.arrow_view, "field 'arrowView'", ImageView.class);
    // The divider and container are looked up without a type check, since their fields are plain
    // View.
    target.divider = Utils.findRequiredView(source, R.id.message_long_divider, "field 'divider'");
    target.container = Utils.findRequiredView(source, R.id.show_more_less_container, "field 'container'");
    // getDimensionPixelSize converts the dimension to an integer pixel size. Being a primitive,
    // the value is left alone by unbind.
    target.showLessHeight = source.getResources().getDimensionPixelSize(R.dimen.show_less_text_height);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.showMoreLessLabel = null;
    target.arrowView = null;
    target.divider = null;
    target.container = null;

    this.target = null;
  }
}
