/*
 * Request body for a user sync, carrying whether the whole user list is wanted and the user
 * versions already held locally, under snake_case JSON names.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class UserSyncRequest {
    @SerializedName("require_full_list")
    private final boolean requireFullList;

    /** User id to the version held locally. */
    @SerializedName("known_users")
    private final Map<String, String> knownUsers;

    public UserSyncRequest(boolean requireFullList, Map<String, String> knownUsers) {
        this.requireFullList = requireFullList;
        this.knownUsers = knownUsers;
    }
}
