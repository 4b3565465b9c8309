/*
 * Holds one room as an immutable value and converts it to and from rows of the rooms table. Values
 * enter through the nested Builder, which can start empty, from a ContentValues row, or from an
 * existing room. The private constructor copies them into final private fields that are exposed
 * only through getters. MAP turns the current cursor row into a room by copying it into
 * ContentValues and passing that to newBuilder(ContentValues). toValues writes every field back
 * under the same COL_ keys, so a room passed through toValues and then newBuilder(ContentValues)
 * comes back with the same values.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import rx.functions.Func1;

/**
 * Represents the data set for a Room.
 * All the values of this data set wrapped in one immutable Room instance
 */
public class RoomData extends BaseData {

  /**
   * Initial capacity given to the ContentValues created in toValues.
   */
  private final static int ROOM_DATA_VALUE_COUNT = 12;

  public final static String TABLE_NAME = "rooms";
  public final static String COL_ID = "id";
  public final static String COL_GROUP_ID = "group_id";
  public final static String COL_OWNER_ID = "owner_id";
  public final static String COL_NAME = "name";
  public final static String COL_NORMALIZED_NAME = "normalized_name";
  public final static String COL_TOPIC = "topic";
  public final static String COL_PRIVACY = "privacy";
  public final static String COL_GUEST_URL = "guest_url";
  public final static String COL_LAST_ACTIVE_DATE = "last_active";
  public final static String COL_CREATED_ON = "created";
  public final static String COL_AVATAR_URL = "avatar_url";
  public final static String COL_JID = "jid";
  public final static String COL_VERSION = "version";

  /**
   * Reads only the row the cursor currently points at; moving the cursor is the caller's job.
   */
  public final static Func1<Cursor, RoomData> MAP = new Func1<Cursor, RoomData>() {
    @Override public RoomData call(Cursor c) {
      // DatabaseUtils copies every column of the row; columns beyond the COL_ keys are copied too
      // but never read by newBuilder(ContentValues).
      ContentValues cv = new ContentValues(c.getColumnCount());
      DatabaseUtils.cursorRowToContentValues(c, cv);
      return newBuilder(cv).build();
    }
  };

  private final int id;
  private final int groupId;
  private final int ownerId;
  private final String name;
  private final String normalizedName;
  private final String topic;
  private final String privacy;
  private final String guestUrl;
  private final long lastActiveDate;
  private final long createdOn;
  private final String avatarUrl;
  private final String jid;
  private final String version;

  /**
   * Copies each builder field into a final field, so later builder changes do not affect a built
   * room.
   */
  private RoomData(Builder builder) {
    this.id = builder.id;
    this.groupId = builder.groupId;
    this.ownerId = builder.ownerId;
    this.name = builder.name;
    this.normalizedName = builder.normalizedName;
    this.topic = builder.topic;
    this.privacy = builder.privacy;
    this.guestUrl = builder.guestUrl;
    this.lastActiveDate = builder.lastActiveDate;
    this.createdOn = builder.createdOn;
    this.avatarUrl = builder.avatarUrl;
    this.jid = builder.jid;
    this.version = builder.version;
  }

  /**
   * A fresh builder starts with privacy set to "public"; other numbers start at 0 and other
   * strings at null.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  public int getId() {
    return id;
  }

  public int getGroupId() {
    return groupId;
  }

  public int getOwnerId() {
    return ownerId;
  }

  public String getName() {
    return name;
  }

  public String getNormalizedName() {
    return normalizedName;
  }

  public String getTopic() {
    return topic;
  }

  public String getPrivacy() {
    return privacy;
  }

  public String getGuestUrl() {
    return guestUrl;
  }

  public long getLastActiveDate() {
    return lastActiveDate;
  }

  public long getCreatedOn() {
    return createdOn;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public String getJid() {
    return jid;
  }

  public String getVersion() {
    return version;
  }

  /**
   * Puts all 13 fields under the keys newBuilder(ContentValues) reads, which keeps a write and a
   * later read in step.
   */
  @Override
  public ContentValues toValues() {
    ContentValues cv = new ContentValues(ROOM_DATA_VALUE_COUNT);
    cv.put(COL_ID, getId());
    cv.put(COL_GROUP_ID, getGroupId());
    cv.put(COL_OWNER_ID, getOwnerId());
    cv.put(COL_NAME, getName());
    cv.put(COL_NORMALIZED_NAME, getNormalizedName());
    cv.put(COL_TOPIC, getTopic());
    cv.put(COL_PRIVACY, getPrivacy());
    cv.put(COL_GUEST_URL, getGuestUrl());
    cv.put(COL_LAST_ACTIVE_DATE, getLastActiveDate());
    cv.put(COL_CREATED_ON, getCreatedOn());
    cv.put(COL_AVATAR_URL, getAvatarUrl());
    cv.put(COL_JID, getJid());
    cv.put(COL_VERSION, getVersion());
    return cv;
  }

  /**
   * id, groupId, ownerId, lastActiveDate and createdOn are unboxed into primitive setters, so the
   * row must hold non-null values for them or this throws a NullPointerException.
   */
  public static Builder newBuilder(ContentValues cv) {
    return new Builder()
        .id(cv.getAsInteger(COL_ID))
        .groupId(cv.getAsInteger(COL_GROUP_ID))
        .ownerId(cv.getAsInteger(COL_OWNER_ID))
        .name(cv.getAsString(COL_NAME))
        .normalizedName(cv.getAsString(COL_NORMALIZED_NAME))
        .topic(cv.getAsString(COL_TOPIC))
        .privacy(cv.getAsString(COL_PRIVACY))
        .guestUrl(cv.getAsString(COL_GUEST_URL))
        .lastActiveDate(cv.getAsLong(COL_LAST_ACTIVE_DATE))
        .createdOn(cv.getAsLong(COL_CREATED_ON))
        .avatarUrl(cv.getAsString(COL_AVATAR_URL))
        .jid(cv.getAsString(COL_JID))
        .version(cv.getAsString(COL_VERSION));
  }

  /**
   * Copies all 13 fields so a changed copy can be built while the original room stays unchanged.
   */
  public static Builder newBuilder(RoomData copy) {
    Builder builder = new Builder();
    builder.id = copy.getId();
    builder.groupId = copy.getGroupId();
    builder.ownerId = copy.getOwnerId();
    builder.name = copy.getName();
    builder.normalizedName = copy.getNormalizedName();
    builder.topic = copy.getTopic();
    builder.privacy = copy.getPrivacy();
    builder.guestUrl = copy.getGuestUrl();
    builder.lastActiveDate = copy.getLastActiveDate();
    builder.createdOn = copy.getCreatedOn();
    builder.avatarUrl = copy.getAvatarUrl();
    builder.jid = copy.getJid();
    builder.version = copy.getVersion();
    return builder;
  }

  /**
   * Renders every field without quoting strings; a null field prints as the text null.
   */
  @Override public String toString() {
    return "RoomData{" +
        "id=" + id +
        ", groupId=" + groupId +
        ", ownerId=" + ownerId +
        ", name=" + name +
        ", normalizedName=" + normalizedName +
        ", topic=" + topic +
        ", privacy=" + privacy +
        ", guestUrl=" + guestUrl +
        ", lastActiveDate=" + lastActiveDate +
        ", createdOn=" + createdOn +
        ", avatarUrl=" + avatarUrl +
        ", jid=" + jid +
        ", version=" + version +
        '}';
  }

  /**
   * Builder for Room values.
   */
  public static final class Builder {
    private int id;
    private int groupId;
    private int ownerId;
    private String name;
    private String normalizedName;
    private String topic;
    /**
     * Default applies only when privacy is never set; newBuilder(ContentValues) always calls
     * privacy, so a room read from a row with a null privacy column gets null, not "public".
     */
    private String privacy = "public";
    private String guestUrl;
    private long lastActiveDate;
    private long createdOn;
    private String avatarUrl;
    private String jid;
    private String version;

    /**
     * Private so builders come only from the RoomData.newBuilder factories.
     */
    private Builder() {
    }

    public Builder id(int id) {
      this.id = id;
      return this;
    }

    public Builder groupId(int groupId) {
      this.groupId = groupId;
      return this;
    }

    public Builder ownerId(int ownerId) {
      this.ownerId = ownerId;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder normalizedName(String normalizedName) {
      this.normalizedName = normalizedName;
      return this;
    }

    public Builder topic(String topic) {
      this.topic = topic;
      return this;
    }

    public Builder privacy(String privacy) {
      this.privacy = privacy;
      return this;
    }

    public Builder guestUrl(String guestUrl) {
      this.guestUrl = guestUrl;
      return this;
    }

    public Builder lastActiveDate(long lastActiveDate) {
      this.lastActiveDate = lastActiveDate;
      return this;
    }

    public Builder createdOn(long createdOn) {
      this.createdOn = createdOn;
      return this;
    }

    public Builder avatarUrl(String avatarUrl) {
      this.avatarUrl = avatarUrl;
      return this;
    }

    public Builder jid(String jid) {
      this.jid = jid;
      return this;
    }

    public Builder version(String version) {
      this.version = version;
      return this;
    }

    /**
     * Each call creates a new RoomData from the current values, so one builder can produce several
     * rooms.
     */
    public RoomData build() {
      return new RoomData(this);
    }
  }
}
