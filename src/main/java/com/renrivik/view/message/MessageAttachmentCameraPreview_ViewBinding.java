/*
 * Connects the camera preview's four child views, the preview surface and the capture, switch and
 * expand buttons, to fields by id under a source view, and clears them on unbind. Every lookup is
 * required, so a layout that lacks one of these ids fails at construction. unbind works once; a
 * second call throws because target is already null.
 */
package com.renrivik.view.message;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renrivik.beta.R;
import com.renrivik.view.CroppedCameraPreview;

public class MessageAttachmentCameraPreview_ViewBinding<T extends MessageAttachmentCameraPreview> implements Unbinder {
  protected T target;

  public MessageAttachmentCameraPreview_ViewBinding(T target, View source) {
    this.target = target;

    // The layout element with this id must be a CroppedCameraPreview or a subclass, or the lookup
    // fails.
    target.cameraPreview = Utils.findRequiredViewAsType(source, R.id.camera_surface, "field 'cameraPreview'", CroppedCameraPreview.class);
    target.captureButton = Utils.findRequiredViewAsType(source, R.id.capture_button, "field 'captureButton'", ImageView.class);
    target.cameraSwitcher = Utils.findRequiredViewAsType(source, R.id.camera_switch, "field 'cameraSwitcher'", ImageView.class);
    target.expandCollapse = Utils.findRequiredViewAsType(source, R.id.camera_expand_collapse, "field 'expandCollapse'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cameraPreview = null;
    target.captureButton = null;
    target.cameraSwitcher = null;
    target.expandCollapse = null;

    // After this, the view's fields are null, so any click handler still running would find them
    // unset.
    this.target = null;
  }
}
