package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * A file whose URL must be signed before use; id is its uuid.
 */
public class AuthenticatedMessageFile {
    public String id;
    @SerializedName("has_thumbnail")
    public boolean hasThumbnail;
    public String desc;
    public String name;
    public long size;
}
