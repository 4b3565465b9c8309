/*
 * Request body carrying a base64-encoded photo, set either through the constructor or through the
 * setter.
 */
package com.renrivik.http.model;

public class UserPhotoUpdateRequest {

    String photo;

    public UserPhotoUpdateRequest() {
    }

    public UserPhotoUpdateRequest(String base64Photo) {
        this.photo = base64Photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
