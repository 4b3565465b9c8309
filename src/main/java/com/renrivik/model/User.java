/*
 * Immutable user model that adds profile fields to the id, jid and name it passes to ChatHost,
 * created through Builder or restored from a Parcel. The constructor fills gaps: an empty display
 * name falls back to the name, and a null normalized name is filled in with accents stripped.
 * newBuilder(User) copies every field back into a builder, so a modified copy can be built.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order after the
 * superclass part.
 */
package com.renrivik.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.renrivik.util.time.DateUtils;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class User
    extends ChatHost
{
    private static final String TAG = User.class.getSimpleName();

    public final String displayName;
    public final String normalizedDisplayName;
    public final String lastName;
    public final String mentionName;
    public final String resource;
    public final String type;
    public final String email;
    public final String timezone;
    public final String title;
    public final String photoUrl;
    public final String version;

    public final long idleSeconds;

    protected User( final Builder builder )
    {
        super(builder.id, builder.jid, builder.name);

        idleSeconds = builder.idleSeconds;

        // isEmpty treats both null and "" as missing, so displayName("") still yields the name.
        if (StringUtils.isEmpty(builder.displayName)) {
            displayName = builder.name;
        } else {
            displayName = builder.displayName;
        }
        // Only null triggers the fallback; an empty string is kept as given. stripAccents turns,
        // for example, José into Jose.
        if (builder.normalizedDisplayName == null) {
            this.normalizedDisplayName = StringUtils.stripAccents(this.name);
        } else {
            this.normalizedDisplayName = builder.normalizedDisplayName;
        }

        lastName = builder.lastName;
        mentionName = builder.mentionName;
        resource = builder.resource;
        type = builder.type;
        email = builder.email;
        timezone = builder.timezone;
        title = builder.title;
        photoUrl = builder.photoUrl;
        version = builder.version;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    /**
     * The derived display and normalized names are copied as well. If only name is changed on this
     * builder, the rebuilt User keeps the old display and normalized names.
     */
    public static Builder newBuilder(final User user) {
        final Builder builder = new Builder();
        builder.id = user.id;
        builder.jid = user.jid;
        builder.name = user.name;
        builder.idleSeconds = user.idleSeconds;
        builder.displayName = user.displayName;
        builder.normalizedDisplayName = user.normalizedDisplayName;
        builder.lastName = user.lastName;
        builder.mentionName = user.mentionName;
        builder.resource = user.resource;
        builder.type = user.type;
        builder.email = user.email;
        builder.timezone = user.timezone;
        builder.title = user.title;
        builder.photoUrl = user.photoUrl;
        builder.version = user.version;
        return builder;
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public String getAutocompleteName() {
        // Yields for example "Ann Lee (@ann)"; a null mentionName prints as "(@null)".
        return String.format("%s (@%s)", name, mentionName);
    }

    @Override
    public CharSequence getSubtitle() {
        return title;
    }

    @Override
    public String getSearchId()
    {
        // The numeric id gets a prefix, so id 42 gives "uid-42".
        return "uid-" + id;
    }
    
    public String getTimeStr() {
        // A null timezone falls back to the device default. TimeZone.getTimeZone returns GMT for
        // an unknown ID rather than failing.
        final Calendar calendar =  Calendar.getInstance((this.timezone != null) ? TimeZone.getTimeZone(this.timezone) : TimeZone.getDefault());
        // Asks for a locale pattern for weekday, hour and minute ("j" brings am/pm where the locale
        // uses it), with "h:mm a" as the fallback.
        String pattern = DateUtils.getBestDateTimePattern("Ejm", "h:mm a");
        return DateFormat.format(pattern, calendar).toString();
    }
    
    public boolean hasProfileInfo() {
        // && binds tighter than ||, so this is true when both photo URL and timezone are set, or
        // when a title is set on its own.
        return StringUtils.isNotEmpty(this.photoUrl) && StringUtils.isNotEmpty(this.timezone) || StringUtils.isNotEmpty(this.title);
    }
    
    /**
     * Mutable holder whose setters return the same builder for chaining. Fields left unset stay
     * null or 0, and build hands the holder to the User constructor, which applies the name
     * fallbacks.
     */
    public static final class Builder
    {
        private int id;
        private String jid;
        private String name;
        private String email;
        private String lastName;
        private String mentionName;
        private String type;
        private String timezone;
        private String title;
        private String photoUrl;
        private long idleSeconds;
        private String version;

        private String resource;
        private String displayName;
        private String normalizedDisplayName;

        private Builder() { }

        public Builder jid( final String jid )
        {
            this.jid = jid;
            return this;
        }

        public Builder name( final String name )
        {
            this.name = name;
            return this;
        }

        public Builder idleSeconds( final long idleSeconds )
        {
            this.idleSeconds = idleSeconds;
            return this;
        }

        public Builder displayName( final String displayName )
        {
            this.displayName = displayName;
            return this;
        }

        public Builder normalizedDisplayName( final String normalizedDisplayName )
        {
            this.normalizedDisplayName = normalizedDisplayName;
            return this;
        }

        public Builder lastName( final String lastName )
        {
            this.lastName = lastName;
            return this;
        }

        public Builder mentionName( final String mentionName )
        {
            this.mentionName = mentionName;
            return this;
        }

        public Builder resource( final String resource )
        {
            this.resource = resource;
            return this;
        }

        public Builder type( final String type )
        {
            this.type = type;
            return this;
        }

        public Builder email( final String email )
        {
            this.email = email;
            return this;
        }

        public Builder timezone( final String timezone ) {
            this.timezone = timezone;
            return this;
        }

        public Builder title( final String title )
        {
            this.title = title;
            return this;
        }

        public Builder photoUrl( final String photoUrl )
        {
            this.photoUrl = photoUrl;
            return this;
        }

        public Builder id( final int id )
        {
            this.id = id;
            return this;
        }

        public Builder version( final String version )
        {
            this.version = version;
            return this;
        }

        public User build()
        {
            return new User(this);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags )
    {
        // The superclass writes its part first. Parcel reads are positional, so the order here
        // must match the Parcel constructor field for field; adding a field means adding it at the
        // same position in both.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.idleSeconds);
        dest.writeString(this.displayName);
        dest.writeString(this.normalizedDisplayName);
        dest.writeString(this.lastName);
        dest.writeString(this.mentionName);
        dest.writeString(this.resource);
        dest.writeString(this.type);
        dest.writeString(this.email);
        dest.writeString(this.timezone);
        dest.writeString(this.title);
        dest.writeString(this.photoUrl);
        dest.writeString(this.version);
    }

    protected User( final Parcel in )
    {
        super(in);
        this.idleSeconds = in.readLong();
        this.displayName = in.readString();
        this.normalizedDisplayName = in.readString();
        this.lastName = in.readString();
        this.mentionName = in.readString();
        this.resource = in.readString();
        this.type = in.readString();
        this.email = in.readString();
        this.timezone = in.readString();
        this.title = in.readString();
        this.photoUrl = in.readString();
        this.version = in.readString();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>()
    {
        public User createFromParcel( final Parcel source )
        {
            return new User(source);
        }

        public User[] newArray( final int size )
        {
            return new User[size];
        }
    };

    /**
     * The lint check for a missing CREATOR is silenced because this subclass declares none of its
     * own.
     */
    @SuppressLint( "ParcelCreator" )
    public static class FakeUser extends User
    {
        public FakeUser(String name, String mentionName, String jid)
        {
            // Goes straight through the protected builder constructor with id 0. displayName falls
            // back to name and normalizedDisplayName to the accent-stripped name.
            super(newBuilder().id(0).jid(jid).name(name).mentionName(mentionName));
        }

    }
}
