/*
 * File attached to a history message: its description, name, size, and its thumbnail and file
 * URLs.
 */
package com.renrivik.http.model;

import com.google.gson.annotations.SerializedName;

public class MessageFile {
    public String desc;
    public String name;
    public long size;
    @SerializedName("thumb_url")
    public String thumbUrl;
    public String url;
}
