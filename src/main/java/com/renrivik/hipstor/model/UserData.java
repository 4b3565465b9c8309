/*
 * Holds one user record from the "users" table as private final fields exposed through getters. It
 * converts the record to and from a database row. To read, MAP copies the cursor's current row
 * into ContentValues, newBuilder(ContentValues) parses the columns into a Builder, and build()
 * copies them into the fields. toValues writes the fields back under the same COL_ keys.
 * newBuilder(UserData) pre-fills a Builder from an existing instance so a modified copy can be
 * built.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

public class UserData extends BaseData
{
    public static final String TABLE_NAME = "users";
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_NICKNAME = "nickname";
    public static final String COL_MENTION_NAME = "mention_name";
    public static final String COL_EMAIL = "email";
    public static final String COL_TITLE = "title";
    public static final String COL_PHOTO_URL = "photo_url";
    public static final String COL_TIMEZONE = "timezone";
    public static final String COL_IS_GUEST = "is_guest";
    public static final String COL_NORMALIZED_DISPLAY_NAME = "normalized_name";
    public static final String COL_JID = "jid";
    public static final String COL_VERSION = "version";
    /**
     * Only an initial capacity hint for the ContentValues in toValues; it does not limit how many
     * columns can be put.
     */
    private static final int USER_VALUE_COUNT = 11;

    /**
     * Fields are set once in the private constructor. Callers read them only through the getters
     * below.
     */
    private final int id;
    private final String name;
    private final String mentionName;
    private final String email;
    private final String title;
    private final String photoUrl;
    private final String timezone;
    private final boolean isGuest;
    private final String normalizedDisplayName;
    private final String nickname;
    private final String jid;
    private final String version;

    /**
     * Converts the row the cursor currently points at, without moving the cursor, into a new
     * UserData. Any extra columns are ignored.
     */
    public static final Func1<Cursor, UserData> MAP = new Func1<Cursor, UserData>()
    {
        @Override
        public UserData call(Cursor cursor)
        {
            ContentValues cv = new ContentValues(cursor.getColumnCount());
            DatabaseUtils.cursorRowToContentValues(cursor, cv);
            return UserData.newBuilder(cv).build();
        }
    };

    /**
     * The Builder keeps the photo as photo_url, which is copied here into photoUrl.
     */
    private UserData(Builder builder)
    {
        id = builder.id;
        name = builder.name;
        mentionName = builder.mentionName;
        email = builder.email;
        title = builder.title;
        photoUrl = builder.photo_url;
        timezone = builder.timezone;
        isGuest = builder.isGuest;
        normalizedDisplayName = builder.normalizedDisplayName;
        nickname = builder.nickname;
        jid = builder.jid;
        version = builder.version;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    /**
     * The id and is_guest columns must be present and convertible, because their boxed results are
     * unboxed into the primitive setter parameters; a null throws NullPointerException. Unlike
     * SessionData's flags, is_guest is read with getAsBoolean rather than compared with 1. The
     * string columns may be absent and become null.
     */
    public static Builder newBuilder(ContentValues cv)
    {
        return new Builder()
            .id(cv.getAsInteger(COL_ID))
            .name(cv.getAsString(COL_NAME))
            .mentionName(cv.getAsString(COL_MENTION_NAME))
            .email(cv.getAsString(COL_EMAIL))
            .title(cv.getAsString(COL_TITLE))
            .photoUrl(cv.getAsString(COL_PHOTO_URL))
            .timezone(cv.getAsString(COL_TIMEZONE))
            .isGuest(cv.getAsBoolean(COL_IS_GUEST))
            .normalizedDisplayName(cv.getAsString(COL_NORMALIZED_DISPLAY_NAME))
            .nickname(cv.getAsString(COL_NICKNAME))
            .jid(cv.getAsString(COL_JID))
            .version(cv.getAsString(COL_VERSION));
    }

    /**
     * Copies straight into the Builder's fields without going through the setters. copy must be
     * non-null because there is no null branch, so a null argument throws NullPointerException on
     * the first field read.
     */
    public static Builder newBuilder(final UserData copy)
    {
        final Builder builder = new Builder();
        builder.id = copy.id;
        builder.name = copy.name;
        builder.mentionName = copy.mentionName;
        builder.email = copy.email;
        builder.title = copy.title;
        builder.photo_url = copy.photoUrl;
        builder.timezone = copy.timezone;
        builder.isGuest = copy.isGuest;
        builder.normalizedDisplayName = copy.normalizedDisplayName;
        builder.nickname = copy.nickname;
        builder.jid = copy.jid;
        builder.version = copy.version;
        return builder;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getMentionName()
    {
        return mentionName;
    }

    public String getEmail()
    {
        return email;
    }

    public String getTitle()
    {
        return title;
    }

    public String getPhotoUrl()
    {
        return photoUrl;
    }

    public String getTimezone()
    {
        return timezone;
    }

    public boolean isGuest()
    {
        return isGuest;
    }

    public String getJid()
    {
        return jid;
    }

    public String getNormalizedDisplayName()
    {
        return normalizedDisplayName;
    }

    public String getVersion()
    {
        return version;
    }

    /**
     * Writes every field under the same COL_ keys that newBuilder(ContentValues) reads. isGuest is
     * stored as a Boolean, and null strings are put as null values rather than left out.
     */
    @Override
    public ContentValues toValues()
    {
        ContentValues cv = new ContentValues(USER_VALUE_COUNT);
        cv.put(COL_ID, id);
        cv.put(COL_NAME, name);
        cv.put(COL_MENTION_NAME, mentionName);
        cv.put(COL_EMAIL, email);
        cv.put(COL_TITLE, title);
        cv.put(COL_PHOTO_URL, photoUrl);
        cv.put(COL_TIMEZONE, timezone);
        cv.put(COL_IS_GUEST, isGuest);
        cv.put(COL_NORMALIZED_DISPLAY_NAME, normalizedDisplayName);
        cv.put(COL_NICKNAME, nickname);
        cv.put(COL_JID, jid);
        cv.put(COL_VERSION, version);
        return cv;
    }

    @Override
    public String toString()
    {
        // Values are not quoted, so a null field and the text "null" print the same way.
        return "UserData{" +
            "id=" + id +
            ", name=" + name +
            ", nickname=" + nickname +
            ", mentionName=" + mentionName +
            ", email=" + email +
            ", title=" + title +
            ", photoUrl=" + photoUrl +
            ", timezone=" + timezone +
            ", isGuest=" + isGuest +
            ", normalizedDisplayName=" + normalizedDisplayName +
            ", jid=" + jid +
            ", version=" + version +
            "}";
    }

    /**
     * A mutable staging object with a private constructor, reachable only through the newBuilder
     * overloads. Setters return this for chaining, and build() can be called repeatedly to produce
     * independent snapshots.
     */
    public static final class Builder
    {
        private int id;
        private String name;
        private String mentionName;
        private String email;
        private String title;
        /**
         * This field is written by the photoUrl setter and by newBuilder(UserData), then read by
         * the UserData constructor into photoUrl.
         */
        private String photo_url;
        private String timezone;
        private boolean isGuest;
        private String normalizedDisplayName;
        private String nickname;
        private String jid;
        private String version;

        private Builder()
        {
        }

        public Builder id(int id)
        {
            this.id = id;
            return this;
        }

        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        public Builder mentionName(String mentionName)
        {
            this.mentionName = mentionName;
            return this;
        }

        public Builder email(String email)
        {
            this.email = email;
            return this;
        }

        public Builder title(String title)
        {
            this.title = title;
            return this;
        }

        public Builder photoUrl(String photo_url)
        {
            this.photo_url = photo_url;
            return this;
        }

        public Builder timezone(String timezone)
        {
            this.timezone = timezone;
            return this;
        }

        public Builder isGuest(boolean isGuest)
        {
            this.isGuest = isGuest;
            return this;
        }

        public Builder normalizedDisplayName(String normalizedDisplayName)
        {
            this.normalizedDisplayName = normalizedDisplayName;
            return this;
        }

        public Builder nickname(String nickname)
        {
            this.nickname = nickname;
            return this;
        }

        public Builder jid(String jid)
        {
            this.jid = jid;
            return this;
        }

        public Builder version(String version)
        {
            this.version = version;
            return this;
        }

        public UserData build()
        {
            return new UserData(this);
        }
    }
}
