package com.renrivik.http.model.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Outcome of a finished identity-provider sign-in: the authorization code for the group.
 */
public class IDPTransactionResult {
    public String code;
    @SerializedName("group_id")
    public int groupId;

    /** True when the sign-in produced a code to exchange for tokens. */
    public boolean isValid() {
        return code != null && !code.isEmpty();
    }
}
