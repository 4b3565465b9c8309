package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * A short-lived signed URL for an authenticated file, or the error that stopped it.
 */
public class SignedFileResponse {
    public String error;
    @SerializedName("temp_url")
    public String tempUrl;
    @SerializedName("external_url")
    public String externalUrl;
}
