/*
 * An immutable chat-room model, created through its Builder or restored from a Parcel. The private
 * constructor copies the builder fields. When no normalized name was supplied, it derives one by
 * stripping accents from the name. newBuilder(Room) copies a room's fields into a fresh builder
 * for modified copies, but it does not copy normalizedName, so build derives it again from the
 * name. writeToParcel and the Parcel constructor must keep the same field order after the ChatHost
 * part.
 */
package com.renrivik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class Room extends ChatHost {

    public final String privacy;
    public final boolean archived;
    public final String guestUrl;
    public final Date lastActive;
    public final int ownerId;
    public final String topic;
    public final String version;
    public final String normalizedName;

    private Room(Builder builder) {
        super(builder.id, builder.jid, builder.name);
        this.privacy = builder.privacy;
        this.archived = builder.archived;
        this.guestUrl = builder.guestUrl;
        this.lastActive = builder.lastActive;
        this.ownerId = builder.ownerId;
        this.topic = builder.topic;
        this.version = builder.version;

        if (builder.normalizedName == null) {
            // stripAccents removes diacritics, so "Café" becomes "Cafe". This gives a form that
            // can be matched without caring about accents.
            this.normalizedName = StringUtils.stripAccents(this.name);
        }
        else {
            this.normalizedName = builder.normalizedName;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * normalizedName is left unset here, so a copy whose name is changed through the builder gets
     * a matching normalized name.
     */
    public static Builder newBuilder (Room copy) {
        Builder builder = new Builder();
        builder.jid = copy.jid;
        builder.name = copy.name;
        builder.id = copy.id;
        builder.archived = copy.archived;
        builder.guestUrl = copy.guestUrl;
        builder.lastActive = copy.lastActive;
        builder.ownerId = copy.ownerId;
        builder.privacy = copy.privacy;
        builder.topic = copy.topic;
        builder.version = copy.version;
        return builder;
    }

    /**
     * Fields left unset keep their Java defaults: null, 0 or false. The private constructor means
     * a builder can only come from newBuilder.
     */
    public static final class Builder {
        private String jid;
        private String name;
        private int id;
        private boolean archived;
        private String guestUrl;
        private Date lastActive;
        private int ownerId;
        private String privacy;
        private String topic;
        private String normalizedName;
        private String version;

        private Builder() {
        }

        public Builder jid(String jid) {
            this.jid = jid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder archived(boolean archived) {
            this.archived = archived;
            return this;
        }

        public Builder guestUrl(String guestUrl) {
            this.guestUrl = guestUrl;
            return this;
        }

        public Builder lastActive(Date lastActive) {
            this.lastActive = lastActive;
            return this;
        }

        public Builder ownerId(int ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public Builder privacy(String privacy) {
            this.privacy = privacy;
            return this;
        }

        public Builder topic(String topic) {
            this.topic = topic;
            return this;
        }

        public Builder normalizedName(String normalizedName) {
            this.normalizedName = normalizedName;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Room build() {
            return new Room(this);
        }
    }


    public boolean isPublic() {
        // The match is exact and case-sensitive. A null or unrecognised privacy makes both
        // isPublic and isPrivate false.
        return "public".equals(privacy);
    }

    public boolean isPrivate() {
        // "secret" is treated the same as private
        return "private".equals(privacy) || "secret".equals(privacy);
    }

    @Override
    public CharSequence getSubtitle() {
        return topic;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getSearchId() {
        // Prefixes the numeric id, so id 42 gives "rid-42".
        return "rid-"+Integer.toString(id);
    }


    /**
     * Android uses this to rebuild rooms from a Parcel, through the protected constructor below.
     */
    public static final Parcelable.Creator<Room> CREATOR = new Parcelable.Creator<Room>() {
        @Override
        public Room createFromParcel(Parcel source) {
            return new Room(source);
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ChatHost fields are written first. The order of every write below must match the
        // reads in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.version);
        // The boolean is written as a byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.archived ? (byte) 1 : (byte) 0);
        dest.writeString(this.guestUrl);
        // A null date is written as -1, and the reader turns -1 back into null.
        dest.writeLong(lastActive != null ? lastActive.getTime() : -1);
        dest.writeInt(this.ownerId);
        dest.writeString(this.privacy);
        dest.writeString(this.topic);
        dest.writeString(this.normalizedName);
    }

    protected Room(Parcel in) {
        // The reads mirror writeToParcel one for one. Reordering either side would put values into
        // the wrong fields.
        super(in);
        this.version = in.readString();
        this.archived = in.readByte() != 0;
        this.guestUrl = in.readString();
        long tmpLastActive = in.readLong();
        this.lastActive = tmpLastActive == -1 ? null : new Date(tmpLastActive);
        this.ownerId = in.readInt();
        this.privacy = in.readString();
        this.topic = in.readString();
        this.normalizedName = in.readString();
    }
}
