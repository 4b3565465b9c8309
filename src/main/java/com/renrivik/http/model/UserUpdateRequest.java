/*
 * User create request with an extra presence field, which the constructor leaves null; toString
 * prints only presence.
 */
package com.renrivik.http.model;

public class UserUpdateRequest extends UserCreateRequest {

    UserPresence presence;

    public UserUpdateRequest(String email, String name, String title, String mentionName) {
        super(email, name, title, mentionName);
    }

    @Override
    public String toString() {
        return "UserUpdateRequest{" +
                "presence=" + presence +
                '}';
    }
}
