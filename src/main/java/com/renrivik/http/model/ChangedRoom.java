package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * A room added, changed or deleted since the versions the client sent.
 */
public class ChangedRoom {
    public int id;
    @SerializedName("xmpp_jid")
    public String jid;
    public String name;
    public Room.Owner owner;
    public String topic;
    @SerializedName("guest_access_url")
    public String guestAccessURL;
    /** "public" or "private". */
    public String privacy;
    public String version;
    @SerializedName("is_deleted")
    public boolean isDeleted;
}
