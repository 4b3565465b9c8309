package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user added, changed or deleted since the versions the client sent.
 */
public class ChangedUser {
    public int id;
    @SerializedName("xmpp_jid")
    public String jid;
    public String name;
    @SerializedName("mention_name")
    public String mentionName;
    public String email;
    @SerializedName("photo_url")
    public String photoURL;
    public String timezone;
    public String title;
    public String version;
    @SerializedName("is_deleted")
    public boolean isDeleted;
}
