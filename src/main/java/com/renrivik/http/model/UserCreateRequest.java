/*
 * Body for creating a user. The constructor sets the four package-private fields once, and
 * mentionName is sent under the JSON name mention_name.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class UserCreateRequest {
    String email;
    String name;
    String title;
    @SerializedName("mention_name")
    String mentionName;

    public UserCreateRequest(String email, String name, String title, String mentionName) {
        this.email = email;
        this.name = name;
        this.title = title;
        this.mentionName = mentionName;
    }
}
