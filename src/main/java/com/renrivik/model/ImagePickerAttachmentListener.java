/*
 * Callback receiving the URI string of the image that was picked.
 */
package com.renrivik.model;

public interface ImagePickerAttachmentListener {
    void onImagePicked(String uri);
}
