/*
 * ButterKnife binding for FilesFragment: it sets list and noFilesView from the inflated layout,
 * and unbind clears them.
 */
package com.renrivik.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.controls.FilesList;

public class FilesFragment_ViewBinding<T extends FilesFragment> implements Unbinder {
  protected T target;

  public FilesFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a FilesList.
    target.list = Utils.findRequiredViewAsType(source, R.id.filesView, "field 'list'", FilesList.class);
    target.noFilesView = Utils.findRequiredView(source, R.id.noFilesView, "field 'noFilesView'");
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is set to null the first time.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.list = null;
    target.noFilesView = null;

    this.target = null;
  }
}
