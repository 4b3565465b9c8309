/*
 * Describes a file shared in a chat. It has the inherited id, user, date and url, plus a thumbnail
 * url, size, description, name and a signed-thumbnail flag, all fixed at build time through the
 * Builder. It supplies the file-specific pieces that SharedChatItem overrides: an escaped XML name
 * element, a label, and an icon chosen from the file name.
 */
package com.renrivik.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.renrivik.util.DrawableUtils;

public class FileItem extends SharedChatItem {

    public final String thumbUrl;
    public final long size;
    public final String description;
    public final String name;
    public final boolean hasSignedThumbnail;

    private FileItem(Builder builder) {
        // Base-class fields are set through setters, while the file fields below are final and
        // assigned directly.
        this.setId(builder.id);
        this.setUserId(builder.userId);
        this.setDate(builder.date);
        this.setUrl(builder.url);
        this.thumbUrl = builder.thumbUrl;
        this.size = builder.size;
        this.description = builder.description;
        this.name = builder.name;
        this.hasSignedThumbnail = builder.hasSignedThumbnail;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Append the file specific information to its xml form.
     */
    @Override
    protected void appendAdditionalXmlFields(StringBuilder xmlForm) {
        // The name is appended with markup characters escaped: "a.txt" gives "<name>a.txt</name>",
        // and a null name gives "<name>null</name>".
        xmlForm.append("<name>")
                .append(TextUtils.htmlEncode(String.valueOf(this.name)))
                .append("</name>");
    }

    @Override
    public String getLabel() {
        // The label is the raw file name, so it is null if the builder never set one.
        return this.name;
    }

    @Override
    public Drawable getIcon(Context context) {
        // The icon resource id comes from DrawableUtils and depends only on the file name; the url
        // and description play no part.
        return context.getResources().getDrawable(DrawableUtils.getFileTypeResource(this.name));
    }

    /**
     * Builder fields keep Java defaults until they are set: null for strings, 0 for userId, date
     * and size, and false for hasSignedThumbnail.
     */
    public static final class Builder {
        private String id;
        private int userId;
        private long date;
        private String url;
        private String thumbUrl;
        private long size;
        private String description;
        private String name;
        private boolean hasSignedThumbnail;

        private Builder() {
        }

        public Builder id(String val) {
            id = val;
            return this;
        }

        public Builder userId(int val) {
            userId = val;
            return this;
        }

        public Builder date(long val) {
            date = val;
            return this;
        }

        public Builder url(String val) {
            url = val;
            return this;
        }

        public Builder thumbUrl(String val) {
            thumbUrl = val;
            return this;
        }

        public Builder size(long val) {
            size = val;
            return this;
        }

        public Builder description(String val) {
            description = val;
            return this;
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder hasSignedThumbnail(boolean val) {
            hasSignedThumbnail = val;
            return this;
        }

        public FileItem build() {
            return new FileItem(this);
        }
    }
}
