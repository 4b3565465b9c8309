package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class Room {
    public int id;
    public String name;
    @SerializedName("xmpp_jid")
    public String jid;
    public String topic;
    public Owner owner;

    /** Sent in lower case, as the server names it. */
    public enum PrivacyType {
        @SerializedName("public") PUBLIC,
        @SerializedName("private") PRIVATE
    }

    public static class Owner {
        public String id;
    }
}
