package com.renrivik.http.model.auth;

import com.google.gson.annotations.SerializedName;

/**
 * One sign-in mechanism of the group an email belongs to, and whether the group requires it.
 */
public class AuthMechanism {
    public Method method;
    public Value value;

    public enum Method {
        @SerializedName("saml") SAML
    }

    public enum Value {
        @SerializedName("disabled") DISABLED,
        @SerializedName("enforced") ENFORCED,
        @SerializedName("optional") OPTIONAL
    }
}
