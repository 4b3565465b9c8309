/*
 * Holds an attachment path together with the listener passed in with it; both are set once in the
 * constructor and are only read through getters.
 */
package com.renrivik.model;

public class AttachmentThumbnailItem {

  private String path;

  private ImagePickerAttachmentListener pickerAttachmentListener;

  public AttachmentThumbnailItem(String path, ImagePickerAttachmentListener pickerAttachmentListener) {
    this.path = path;
    this.pickerAttachmentListener = pickerAttachmentListener;
  }

  public String getPath() {
    return path;
  }

  public ImagePickerAttachmentListener getPickerAttachmentListener() {
    return pickerAttachmentListener;
  }
}
