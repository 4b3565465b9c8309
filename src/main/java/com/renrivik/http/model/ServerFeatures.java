package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class ServerFeatures {
    public Features features;

    public static class Features {
        /** True on servers that offer the web sign-in flow. */
        @SerializedName("web_client_reconnect_header")
        public boolean webClientReconnectHeader;
    }
}
