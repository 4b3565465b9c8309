/*
 * Holds one session record as immutable fields: numeric ids and a type, three token strings, three
 * long values, profile strings and two flags. It converts that record to and from a database row.
 * To read, MAP copies the cursor's current row into ContentValues, newBuilder(ContentValues)
 * parses each column into a Builder, and build() copies the Builder into the final fields. To
 * write, toValues emits the same column keys. Because the fields are final, a changed session is
 * made with newBuilder(SessionData), one or more setters, then build(). equals and hashCode both
 * cover all seventeen fields, so they stay consistent with each other.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

public class SessionData extends BaseData
{
    /**
     * These keys are shared by newBuilder(ContentValues) for reading and toValues for writing, so
     * renaming one constant changes both sides together.
     */
    public final static String COL_JID = "jid";
    public final static String COL_USER_ID = "user_id";
    public final static String COL_GROUP_ID = "group_id";
    public final static String COL_TYPE = "type";
    public final static String COL_REFRESH_TOKEN = "refresh_token";
    public final static String COL_XMPP_AUTH_TOKEN = "xmpp_auth_token";
    public final static String COL_XMPP_AUTH_EXPIRATION = "xmpp_auth_expiration";
    public final static String COL_OAUTH_EXPIRATION = "oauth_expiration";
    public final static String COL_ADD_LIVE_ID = "add_live_id";
    public final static String COL_OAUTH_TOKEN = "oauth_token";
    public final static String COL_NAME = "name";
    public final static String COL_MENTION_NAME = "mention_name";
    public final static String COL_EMAIL = "email";
    public final static String COL_TITLE = "title";
    public final static String COL_PHOTO = "photo_url";
    public final static String COL_TIME_FORMAT = "time_format_24_hour";
    public final static String COL_ACTIVE = "active";
    /**
     * Initial capacity for the ContentValues in toValues; it equals the seventeen puts made there.
     * It only sizes the map, so a larger column count still works but triggers a resize.
     */
    public final static int SESSION_DATA_VALUE_COUNT = 17;

    /**
     * The fields are assigned only in the private constructor from a Builder. After build() they
     * cannot change.
     */
    public final int userId;
    public final int groupId;
    public final int type;
    public final String refreshToken;
    public final String xmppAuthToken;
    /**
     * The three long fields are stored, compared and hashed as plain numbers; no unit conversion
     * happens anywhere in this class.
     */
    public final long xmppAuthExpiration;
    public final long oAuthExpiration;
    public final long addLiveId;
    public final String oauthToken;
    public final String jid;
    public final String name;
    public final String mentionName;
    public final String email;
    public final String title;
    public final String photoUrl;
    public final boolean isTimeFormat24Hours;
    public final boolean isActive;

    /**
     * Maps the row the cursor is currently on without moving the cursor, so the caller must
     * position it first. Each call returns a new SessionData.
     */
    public static final Func1<Cursor, SessionData> MAP = new Func1<Cursor, SessionData>()
    {
        @Override
        public SessionData call(Cursor c)
        {
            // Sized to the cursor's column count so every column of the row fits without resizing;
            // extra columns the builder never reads are simply ignored.
            ContentValues cv = new ContentValues(c.getColumnCount());
            DatabaseUtils.cursorRowToContentValues(c, cv);
            // The read fails with NullPointerException if user_id, group_id, type, the three long
            // columns, time_format_24_hour or active is missing or unconvertible. In that case
            // getAsInteger or getAsLong returns null, which is then unboxed into a primitive.
            // String columns may be absent and become null.
            SessionData sessionData = SessionData.newBuilder(cv).build();
            return sessionData;
        }
    };

    /**
     * Copies each Builder value into the matching final field. Strings are copied by reference,
     * which is harmless because they are immutable.
     */
    private SessionData(Builder builder)
    {
        userId = builder.userId;
        groupId = builder.groupId;
        type = builder.type;
        refreshToken = builder.refreshToken;
        xmppAuthToken = builder.xmppAuthToken;
        xmppAuthExpiration = builder.xmppAuthExpiration;
        oAuthExpiration = builder.oAuthExpiration;
        addLiveId = builder.addLiveId;
        oauthToken = builder.oauthToken;
        jid = builder.jid;
        name = builder.name;
        mentionName = builder.mentionName;
        email = builder.email;
        title = builder.title;
        photoUrl = builder.photoUrl;
        isTimeFormat24Hours = builder.isTimeFormat24Hours;
        isActive = builder.isActive;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    /**
     * Starts a Builder pre-filled from an existing session so a caller can change a few fields and
     * build a new instance.
     */
    public static Builder newBuilder(SessionData copy)
    {
        final Builder builder;
        // A null copy yields a Builder with Java defaults: 0 for ints and longs, null for strings,
        // false for both flags.
        if (copy == null)
        {
            builder = new Builder();
        }
        else
        {
            builder = new Builder();
            builder.userId = copy.userId;
            builder.groupId = copy.groupId;
            builder.type = copy.type;
            builder.refreshToken = copy.refreshToken;
            builder.xmppAuthToken = copy.xmppAuthToken;
            builder.xmppAuthExpiration = copy.xmppAuthExpiration;
            builder.oAuthExpiration = copy.oAuthExpiration;
            builder.addLiveId = copy.addLiveId;
            builder.oauthToken = copy.oauthToken;
            builder.jid = copy.jid;
            builder.name = copy.name;
            builder.mentionName = copy.mentionName;
            builder.email = copy.email;
            builder.title = copy.title;
            builder.photoUrl = copy.photoUrl;
            builder.isTimeFormat24Hours = copy.isTimeFormat24Hours;
            builder.isActive = copy.isActive;
        }
        return builder;
    }

    public static Builder newBuilder(ContentValues cv)
    {
        // Both flags are true only when the stored integer is exactly 1. A value of 0, 2 or -1
        // gives false. The Integer is unboxed before the == comparison, so a null column throws
        // rather than giving false.
        return new Builder()
            .userId(cv.getAsInteger(COL_USER_ID))
            .groupId(cv.getAsInteger(COL_GROUP_ID))
            .type(cv.getAsInteger(COL_TYPE))
            .refreshToken(cv.getAsString(COL_REFRESH_TOKEN))
            .xmppAuthToken(cv.getAsString(COL_XMPP_AUTH_TOKEN))
            .xmppAuthExpiration(cv.getAsLong(COL_XMPP_AUTH_EXPIRATION))
            .oAuthExpiration(cv.getAsLong(COL_OAUTH_EXPIRATION))
            .addLiveId(cv.getAsLong(COL_ADD_LIVE_ID))
            .oauthToken(cv.getAsString(COL_OAUTH_TOKEN))
            .jid(cv.getAsString(COL_JID))
            .name(cv.getAsString(COL_NAME))
            .mentionName(cv.getAsString(COL_MENTION_NAME))
            .email(cv.getAsString(COL_EMAIL))
            .title(cv.getAsString(COL_TITLE))
            .photoUrl(cv.getAsString(COL_PHOTO))
            .isActive(cv.getAsInteger(COL_ACTIVE) == 1)
            .isTimeFormat24Hours(cv.getAsInteger(COL_TIME_FORMAT) == 1);
    }

    /**
     * Writes every field under the same COL_ keys that newBuilder(ContentValues) reads. Ints,
     * longs and strings go in as their boxed types, and the two flags go in as Boolean. Null
     * strings are stored as null values rather than omitted.
     */
    @Override
    public ContentValues toValues()
    {
        ContentValues values = new ContentValues(SESSION_DATA_VALUE_COUNT);
        values.put(COL_USER_ID, userId);
        values.put(COL_GROUP_ID, groupId);
        values.put(COL_TYPE, type);
        values.put(COL_REFRESH_TOKEN, refreshToken);
        values.put(COL_XMPP_AUTH_TOKEN, xmppAuthToken);
        values.put(COL_XMPP_AUTH_EXPIRATION, xmppAuthExpiration);
        values.put(COL_OAUTH_EXPIRATION, oAuthExpiration);
        values.put(COL_ADD_LIVE_ID, addLiveId);
        values.put(COL_OAUTH_TOKEN, oauthToken);
        values.put(COL_JID, jid);
        values.put(COL_NAME, name);
        values.put(COL_MENTION_NAME, mentionName);
        values.put(COL_EMAIL, email);
        values.put(COL_TITLE, title);
        values.put(COL_PHOTO, photoUrl);
        values.put(COL_TIME_FORMAT, isTimeFormat24Hours);
        values.put(COL_ACTIVE, isActive);
        return values;
    }

    /**
     * Requires the exact same runtime class via getClass, so a subclass instance never equals a
     * SessionData. The cheap primitive checks run before the string comparisons.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        SessionData that = (SessionData) o;

        if (userId != that.userId)
        {
            return false;
        }
        if (groupId != that.groupId)
        {
            return false;
        }
        if (type != that.type)
        {
            return false;
        }
        if (xmppAuthExpiration != that.xmppAuthExpiration)
        {
            return false;
        }
        if (oAuthExpiration != that.oAuthExpiration)
        {
            return false;
        }
        if (addLiveId != that.addLiveId)
        {
            return false;
        }
        if (isTimeFormat24Hours != that.isTimeFormat24Hours)
        {
            return false;
        }
        if (isActive != that.isActive)
        {
            return false;
        }
        // Each string check is null-safe: two nulls count as equal, but null and an empty string
        // do not.
        if (refreshToken != null ? !refreshToken.equals(that.refreshToken) : that.refreshToken != null)
        {
            return false;
        }
        if (xmppAuthToken != null ? !xmppAuthToken.equals(that.xmppAuthToken) : that.xmppAuthToken != null)
        {
            return false;
        }
        if (oauthToken != null ? !oauthToken.equals(that.oauthToken) : that.oauthToken != null)
        {
            return false;
        }
        if (jid != null ? !jid.equals(that.jid) : that.jid != null)
        {
            return false;
        }
        if (name != null ? !name.equals(that.name) : that.name != null)
        {
            return false;
        }
        if (mentionName != null ? !mentionName.equals(that.mentionName) : that.mentionName != null)
        {
            return false;
        }
        if (email != null ? !email.equals(that.email) : that.email != null)
        {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null)
        {
            return false;
        }
        // The final comparison is negated so that a match returns true, with the same null rule as
        // the checks above.
        return !(photoUrl != null ? !photoUrl.equals(that.photoUrl) : that.photoUrl != null);
    }

    /**
     * Combines the same seventeen fields equals compares, multiplying by 31 before each addition.
     * Objects that are equal therefore always produce equal hashes, and a null string contributes
     * 0.
     */
    @Override
    public int hashCode()
    {
        int result = userId;
        result = 31 * result + groupId;
        result = 31 * result + type;
        result = 31 * result + (refreshToken != null ? refreshToken.hashCode() : 0);
        result = 31 * result + (xmppAuthToken != null ? xmppAuthToken.hashCode() : 0);
        // Each long is folded into an int by XOR-ing its high and low 32 bits. For example,
        // 4294967297 (0x100000001) gives high 1 XOR low 1, which makes 0x100000000, and the int
        // cast leaves 0.
        result = 31 * result + (int) (xmppAuthExpiration ^ (xmppAuthExpiration >>> 32));
        result = 31 * result + (int) (oAuthExpiration ^ (oAuthExpiration >>> 32));
        result = 31 * result + (int) (addLiveId ^ (addLiveId >>> 32));
        result = 31 * result + (oauthToken != null ? oauthToken.hashCode() : 0);
        result = 31 * result + (jid != null ? jid.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (mentionName != null ? mentionName.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (photoUrl != null ? photoUrl.hashCode() : 0);
        // Each flag contributes 1 when true and 0 when false.
        result = 31 * result + (isTimeFormat24Hours ? 1 : 0);
        result = 31 * result + (isActive ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // String fields are wrapped in single quotes, so a null prints as 'null' and an empty
        // string as ''.
        return "SessionData{" +
            "userId=" + userId +
            ", groupId=" + groupId +
            ", type=" + type +
            ", refreshToken='" + refreshToken + '\'' +
            ", xmppAuthToken='" + xmppAuthToken + '\'' +
            ", xmppAuthExpiration=" + xmppAuthExpiration +
            ", oAuthExpiration=" + oAuthExpiration +
            ", addLiveId=" + addLiveId +
            ", oauthToken='" + oauthToken + '\'' +
            ", jid='" + jid + '\'' +
            ", name='" + name + '\'' +
            ", mentionName='" + mentionName + '\'' +
            ", email='" + email + '\'' +
            ", title='" + title + '\'' +
            ", photoUrl='" + photoUrl + '\'' +
            ", isTimeFormat24Hours=" + isTimeFormat24Hours +
            ", isActive=" + isActive +
            '}';
    }

    /**
     * A mutable staging object whose constructor is private, so it is obtained only through the
     * newBuilder overloads. Each setter returns this so calls can chain.
     */
    public static final class Builder
    {
        private int userId;
        private int groupId;
        private int type;
        private String refreshToken;
        private String xmppAuthToken;
        private long xmppAuthExpiration;
        private long oAuthExpiration;
        private long addLiveId;
        private String oauthToken;
        private String jid;
        private String name;
        private String mentionName;
        private String email;
        private String title;
        private String photoUrl;
        private boolean isTimeFormat24Hours;
        private boolean isActive;

        private Builder()
        {
        }

        public Builder userId(int val)
        {
            userId = val;
            return this;
        }

        public Builder groupId(int val)
        {
            groupId = val;
            return this;
        }

        public Builder type(int val)
        {
            type = val;
            return this;
        }

        public Builder refreshToken(String val)
        {
            refreshToken = val;
            return this;
        }

        public Builder xmppAuthToken(String val)
        {
            xmppAuthToken = val;
            return this;
        }

        public Builder xmppAuthExpiration(long val)
        {
            xmppAuthExpiration = val;
            return this;
        }

        public Builder oAuthExpiration(long val)
        {
            oAuthExpiration = val;
            return this;
        }

        public Builder addLiveId(long val)
        {
            addLiveId = val;
            return this;
        }

        public Builder oauthToken(String val)
        {
            oauthToken = val;
            return this;
        }

        public Builder jid(String val)
        {
            jid = val;
            return this;
        }

        public Builder name(String val)
        {
            name = val;
            return this;
        }

        public Builder mentionName(String val)
        {
            mentionName = val;
            return this;
        }

        public Builder email(String val)
        {
            email = val;
            return this;
        }

        public Builder title(String val)
        {
            title = val;
            return this;
        }

        public Builder photoUrl(String val)
        {
            photoUrl = val;
            return this;
        }

        public Builder isTimeFormat24Hours(boolean val)
        {
            isTimeFormat24Hours = val;
            return this;
        }

        public Builder isActive(boolean val)
        {
            isActive = val;
            return this;
        }

        /**
         * May be called more than once. Each call snapshots the current values into a new
         * SessionData, so later setter calls never alter instances already built.
         */
        public SessionData build()
        {
            return new SessionData(this);
        }
    }
}
