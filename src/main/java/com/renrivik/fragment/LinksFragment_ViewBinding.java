/*
 * ButterKnife binding that looks up the list and the empty view by id in the inflated layout and
 * clears both fields on unbind.
 */
package com.renrivik.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.controls.LinksList;

public class LinksFragment_ViewBinding<T extends LinksFragment> implements Unbinder {
  protected T target;

  public LinksFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if linksView is absent from the layout or is not a LinksList.
    target.list = Utils.findRequiredViewAsType(source, R.id.linksView, "field 'list'", LinksList.class);
    target.noLinksView = Utils.findRequiredView(source, R.id.noLinksView, "field 'noLinksView'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.list = null;
    target.noLinksView = null;

    this.target = null;
  }
}
