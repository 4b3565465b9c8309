/*
 * Holds a message's type, URL and a map of field values. It builds an argument map that also
 * exposes the camel-case keys under snake-case names. In this class the image, thumbnail and
 * content getters return null, and isImage returns false.
 */
package com.renrivik.http.model;

import java.util.HashMap;
import java.util.Map;

public class MessageMetaData {
    public String messageType;
    public String url;

    /** Mapping of field name to value. */
    public Map<String,String> values = new HashMap<>();

    public Map<String, String> toMetaDataArgsMap() {
        // Works on a copy, so the snake-case additions never change values.
        Map<String, String> results = new HashMap<>(values);
        // some keys use camel case, so data should be in both forms
        results.put("screen_name", results.get("screenName"));
        // A missing camel-case key puts a null value under the snake-case key rather than leaving
        // that key out.
        results.put("profile_image_url", results.get("profileImageUrl"));

        // default image parts
        results.put("thumb", results.get("thumbnailUrl"));
        results.put("full_url", results.get("fullUrl"));

        results.put("header_text", results.get("headerText"));
        results.put("link_text", results.get("linkText"));
        results.put("favicon_url", results.get("faviconUrl"));

        // Written last, so the url and messageType fields override any "url" or "type" entries
        // taken from values.
        results.put("url", url);
        results.put("type", messageType);
        return results;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return null;
    }

    public String getThumbnail() {
        return null;
    }

    public boolean isImage() {
        return false;
    }

    public CharSequence getContent() {
        return null;
    }


    @Override
    public String toString() {
        return "MessageMetaData{" +
                "messageType='" + messageType + '\'' +
                ", url='" + url + '\'' +
                ", values=" + values +
                '}';
    }
}
