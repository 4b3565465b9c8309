/*
 * Request body holding a base64-encoded avatar image.
 */
package com.renrivik.http.model;

public class AvatarUpdateRequest {
    String avatar;

    public AvatarUpdateRequest(String base64Avatar) {
        this.avatar = base64Avatar;
    }
}
