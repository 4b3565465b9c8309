/*
 * Holds one chat message as an immutable value and converts it to and from rows of the messages
 * table. Instances come only from the nested Builder, which can start empty, from a copy of an
 * existing message, or from a ContentValues row. The private constructor then copies every builder
 * field into the final public fields. CURSOR_MAP turns the current cursor row into a message by
 * way of ContentValues. QUERY_MAP runs a SqlBrite query and applies CURSOR_MAP to each row in turn
 * to produce a list. toValues goes the other way, producing ContentValues keyed by the COL_ names
 * for writing.
 */
package com.renrivik.hipstor.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.exceptions.Exceptions;
import rx.functions.Func1;

public class MessageData extends BaseData {
  /**
   * Delivery states stored in COL_STATUS and the status field; these numbers are the stored
   * values, so renumbering one changes how existing rows read back.
   */
  public static final int STATUS_UNCONFIRMED = 3;
  public static final int STATUS_UNMATCHED_EDIT = 2;
  public static final int STATUS_FAILED = 0;
  public static final int STATUS_CONFIRMED = 1;
  /** The name of the database table this data lives in */
  public static final String TABLE_NAME = "messages";
  /** Database column name identifiers */
  public static final String COL_CACHE_ID = "id";
  public static final String COL_BODY = "body";
  public static final String COL_CARD = "card";
  public static final String COL_COLOR = "color";
  public static final String COL_DO_NOTIFY = "do_notify";
  public static final String COL_CONTEXT_JID = "context_jid";
  public static final String COL_FROM_JID = "from_jid";
  public static final String COL_FROM_NAME = "from_name";
  public static final String COL_MID = "mid";
  public static final String COL_MICROS_EPOCH = "micros_epoch";
  public static final String COL_TYPE = "type";
  public static final String COL_FORMAT_TYPE = "format_type";
  public static final String COL_GROUP_ID = "group_id";
  public static final String COL_METADATA_JSON = "metadata_json";
  public static final String COL_FILE_NAME = "file_name";
  public static final String COL_FILE_DESCRIPTION = "file_description";
  public static final String COL_FILE_ID = "file_id";
  public static final String COL_THUMB_URL = "file_thumb_url";
  public static final String COL_FILE_HAS_SIGNED_THUMBNAIL = "file_has_signed_thumbnail";
  public static final String COL_FILE_SIZE = "file_size";
  public static final String COL_FILE_URL = "file_url";
  public static final String COL_LAST_EDIT_ID = "last_edit_id";
  public static final String COL_LAST_EDIT_MID = "last_edit_mid";
  public static final String COL_LAST_EDIT_MICROS_EPOCH = "last_edit_micros_epoch";
  public static final String COL_REPLACES_MID = "replaces_mid";
  public static final String COL_STATUS = "status";
  /** Number of ContentValues elements in a message. */
  public static final int MESSAGE_DATA_VALUE_COUNT = 26;
  /** Map values to MessageData instances. */
  public static final Func1<Cursor, MessageData> CURSOR_MAP = new Func1<Cursor, MessageData>() {
    // Reads only the row the cursor is positioned on; moving the cursor is left to the caller, as
    // QUERY_MAP does with moveToNext.
    @Override public MessageData call(Cursor c) {
      // Sized to the cursor's column count; DatabaseUtils copies every column of the current row
      // into it, and the typed getAs accessors in newBuilder(ContentValues) then convert the
      // stored values.
      ContentValues cv = new ContentValues(c.getColumnCount());
      DatabaseUtils.cursorRowToContentValues(c, cv);
      return newBuilder(cv).build();
    }
  };
  /** Map cursor query to list of MessageData instances. */
  public static final Func1<SqlBrite.Query, List<MessageData>> QUERY_MAP =
      new Func1<SqlBrite.Query, List<MessageData>>() {
        // Maps rows in cursor order, so the list keeps the query's ordering; any non-fatal failure
        // gives an empty list rather than a partial one.
        @Override public List<MessageData> call(SqlBrite.Query query) {
          List<MessageData> items;
          try {
            // Running the query inside the outer try means a failure while opening it also ends in
            // the empty-list path.
            Cursor cursor = query.run();
            // Pre-sized to the row count so adding every row does not grow the list.
            items = new ArrayList<MessageData>(cursor.getCount());
            try {
              // The counter starts at 1 so the error names rows by 1-based position: a null mapped
              // from the third row reports row 3.
              for (int i = 1; cursor.moveToNext(); i++) {
                MessageData item = CURSOR_MAP.call(cursor);
                if (item == null) {
                  // This exception does not reach the caller: the finally block closes the cursor,
                  // then the outer catch drops every item gathered so far.
                  throw new NullPointerException("Mapper returned null for row " + i);
                }
                items.add(item);
              }
            } finally {
              // Closes the cursor whether the loop completes or throws, before the outer catch
              // runs.
              cursor.close();
            }
          } catch (Throwable e) {
            // Rethrows only errors RxJava classifies as fatal, such as a VirtualMachineError;
            // anything else, including the NullPointerException above, falls through to the empty
            // list.
            Exceptions.throwIfFatal(e);
            // A query that fails and a query with no rows both give an empty list here.
            return Collections.emptyList();
          }
          return items;
        }
      };
  /** XMPP message id */
  public final String mid;
  /** Local cache id */
  public final String cacheId;
  /** Text message body */
  public final String body;
  /** jid of context for this message */
  public final String contextJid;
  /** jid of message sender */
  public final String fromJid;
  /** Sender's name. */
  public final String fromName;
  /** Whether this message should notify. */
  public final boolean doNotify;
  /** Card data. May be null. */
  public final String card;
  /** Message color. May be null. */
  public final String color;
  /** Message type */
  public final int type;
  /** Optional string with json metadata */
  public final String metadataJson;
  /** Room ID for this message. */
  public final int groupId;
  /** Original filename at time of upload. */
  public final String fileName;
  /** Message format */
  public final int formatType;
  /** string for file description */
  public final String fileDescription;
  /** Id of the uploaded file. */
  public final String fileId;
  /** URL string for thumbnail. */
  public final String fileThumbUrl;
  /** Flag indicating whether the file thumbnail is signed */
  public final boolean fileHasSignedThumbnail;
  /** Uploaded file size. */
  public final int fileSize;
  /** URL String for file download link. */
  public final String fileUrl;
  /** ID (mid) of the message that this message replaces. May be null if not an edit. */
  public final String replacesMid;
  /** ID of latest edit to this message. May be null if not an edit. */
  public final String lastEditId;
  /** MID of latest edit to this message. May be null if not an edit. */
  public final String lastEditMid;
  /** The time of the latest edit, 0 if unknown. */
  public final long lastEditMicrosEpoch;
  /** Timestamp of message in Epoch time, in microseconds. */
  public final long microsEpoch;
  /** One of the STATUS_ constants. */
  public final int status;

  /**
   * Copies each builder field once into final fields, so later changes to the builder do not reach
   * a message already built.
   */
  private MessageData(Builder builder) {
    mid = builder.mid;
    cacheId = builder.cacheId;
    body = builder.body;
    contextJid = builder.contextJid;
    fromJid = builder.fromJid;
    fromName = builder.fromName;
    microsEpoch = builder.microsEpoch;
    doNotify = builder.doNotify;
    card = builder.card;
    color = builder.color;
    type = builder.type;
    metadataJson = builder.metadataJson;
    groupId = builder.groupId;
    fileName = builder.fileName;
    formatType = builder.formatType;
    fileDescription = builder.fileDescription;
    fileId = builder.fileId;
    fileThumbUrl = builder.fileThumbUrl;
    fileHasSignedThumbnail = builder.fileHasSignedThumbnail;
    fileSize = builder.fileSize;
    fileUrl = builder.fileUrl;
    replacesMid = builder.replacesMid;
    lastEditId = builder.lastEditId;
    lastEditMid = builder.lastEditMid;
    lastEditMicrosEpoch = builder.lastEditMicrosEpoch;
    status = builder.status;
  }

  /**
   * Fields left unset keep Java defaults: null strings, 0 numbers and false flags, so status
   * starts at 0, which is STATUS_FAILED.
   */
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Copies all 26 fields so a caller can change a few and build a new message while the original,
   * being immutable, stays as it was.
   */
  public static Builder newBuilder(MessageData copy) {
    Builder builder = new Builder();
    builder.mid = copy.mid;
    builder.cacheId = copy.cacheId;
    builder.body = copy.body;
    builder.contextJid = copy.contextJid;
    builder.fromJid = copy.fromJid;
    builder.fromName = copy.fromName;
    builder.microsEpoch = copy.microsEpoch;
    builder.doNotify = copy.doNotify;
    builder.color = copy.color;
    builder.type = copy.type;
    builder.card = copy.card;
    builder.metadataJson = copy.metadataJson;
    builder.groupId = copy.groupId;
    builder.fileName = copy.fileName;
    builder.formatType = copy.formatType;
    builder.fileDescription = copy.fileDescription;
    builder.fileId = copy.fileId;
    builder.fileThumbUrl = copy.fileThumbUrl;
    builder.fileHasSignedThumbnail = copy.fileHasSignedThumbnail;
    builder.fileSize = copy.fileSize;
    builder.fileUrl = copy.fileUrl;
    builder.replacesMid = copy.replacesMid;
    builder.lastEditId = copy.lastEditId;
    builder.lastEditMid = copy.lastEditMid;
    builder.lastEditMicrosEpoch = copy.lastEditMicrosEpoch;
    builder.status = copy.status;
    return builder;
  }

  /**
   * doNotify, microsEpoch, type, formatType, groupId, fileHasSignedThumbnail, fileSize and status
   * are read as boxed values and unboxed, either into primitive setters or through the == 1
   * comparison. The row must therefore hold non-null values for them, or this call throws a
   * NullPointerException.
   */
  public static Builder newBuilder(ContentValues cv) {
    // fileHasSignedThumbnail becomes true only when its column reads as 1; 0 or any other number
    // gives false. lastEditMicrosEpoch goes through a Long setter, so an absent value leaves it at
    // 0.
    return new Builder()
        .cacheId(cv.getAsString(COL_CACHE_ID))
        .mid(cv.getAsString(COL_MID))
        .contextJid(cv.getAsString(COL_CONTEXT_JID))
        .fromJid(cv.getAsString(COL_FROM_JID))
        .fromName(cv.getAsString(COL_FROM_NAME))
        .card(cv.getAsString(COL_CARD))
        .body(cv.getAsString(COL_BODY))
        .color(cv.getAsString(COL_COLOR))
        .doNotify(cv.getAsBoolean(COL_DO_NOTIFY))
        .microsEpoch(cv.getAsLong(COL_MICROS_EPOCH))
        .type(cv.getAsInteger(COL_TYPE))
        .formatType(cv.getAsInteger(COL_FORMAT_TYPE))
        .groupId(cv.getAsInteger(COL_GROUP_ID))
        .metadataJson(cv.getAsString(COL_METADATA_JSON))
        .fileName(cv.getAsString(COL_FILE_NAME))
        .fileDescription(cv.getAsString(COL_FILE_DESCRIPTION))
        .fileId(cv.getAsString(COL_FILE_ID))
        .fileThumbUrl(cv.getAsString(COL_THUMB_URL))
        .fileHasSignedThumbnail(cv.getAsInteger(COL_FILE_HAS_SIGNED_THUMBNAIL) == 1)
        .fileSize(cv.getAsInteger(COL_FILE_SIZE))
        .fileUrl(cv.getAsString(COL_FILE_URL))
        .replacesMid(cv.getAsString(COL_REPLACES_MID))
        .lastEditId(cv.getAsString(COL_LAST_EDIT_ID))
        .lastEditMid(cv.getAsString(COL_LAST_EDIT_MID))
        .lastEditMicrosEpoch(cv.getAsLong(COL_LAST_EDIT_MICROS_EPOCH))
        .status(cv.getAsInteger(COL_STATUS));
  }

  /**
   * Each value is keyed by its COL_ constant, the same keys newBuilder(ContentValues) reads, so
   * renaming a column means changing both places.
   */
  @Override public ContentValues toValues() {
    ContentValues cv = new ContentValues(MESSAGE_DATA_VALUE_COUNT);
    cv.put(COL_CACHE_ID, this.cacheId);
    cv.put(COL_MID, this.mid);
    cv.put(COL_CONTEXT_JID, this.contextJid);
    cv.put(COL_FROM_JID, this.fromJid);
    cv.put(COL_FROM_NAME, this.fromName);
    cv.put(COL_BODY, this.body);
    cv.put(COL_COLOR, this.color);
    cv.put(COL_DO_NOTIFY, this.doNotify);
    cv.put(COL_CARD, this.card);
    cv.put(COL_MICROS_EPOCH, this.microsEpoch);
    cv.put(COL_TYPE, this.type);
    cv.put(COL_FORMAT_TYPE, this.formatType);
    cv.put(COL_GROUP_ID, this.groupId);
    cv.put(COL_METADATA_JSON, this.metadataJson);
    cv.put(COL_FILE_NAME, this.fileName);
    cv.put(COL_FILE_DESCRIPTION, this.fileDescription);
    cv.put(COL_FILE_ID, this.fileId);
    cv.put(COL_THUMB_URL, this.fileThumbUrl);
    cv.put(COL_FILE_HAS_SIGNED_THUMBNAIL, this.fileHasSignedThumbnail);
    cv.put(COL_FILE_SIZE, this.fileSize);
    cv.put(COL_FILE_URL, this.fileUrl);
    cv.put(COL_REPLACES_MID, this.replacesMid);
    cv.put(COL_LAST_EDIT_ID, this.lastEditId);
    cv.put(COL_STATUS, this.status);
    return cv;
  }

  /**
   * Renders every field; concatenating a null field prints the text null rather than throwing.
   */
  @Override public String toString() {
    return "MessageData{"
        + "contextJid='"
        + contextJid
        + '\''
        + ", fromJid='"
        + fromJid
        + '\''
        + ", fromName='"
        + fromName
        + '\''
        + ", body='"
        + body
        + '\''
        + ", color='"
        + color
        + '\''
        + ", doNotify="
        + doNotify
        + ", microsEpoch="
        + microsEpoch
        + ", type="
        + type
        + ", formatType="
        + formatType
        + ", groupId="
        + groupId
        + ", card="
        + card
        + ", mid='"
        + mid
        + '\''
        + ", cacheId='"
        + cacheId
        + '\''
        + ", metadataJson='"
        + metadataJson
        + '\''
        + ", fileName='"
        + fileName
        + '\''
        + ", fileDescription='"
        + fileDescription
        + '\''
        + ", fileId='"
        + fileId
        + '\''
        + ", fileThumbUrl='"
        + fileThumbUrl
        + '\''
        + ", fileHasSignedThumbnail='"
        + fileHasSignedThumbnail
        + '\''
        + ", fileSize="
        + fileSize
        + ", fileUrl='"
        + fileUrl
        + '\''
        + ", replacesMid='"
        + replacesMid
        + '\''
        + ", lastEditId='"
        + lastEditId
        + '\''
        + ", lastEditMid='"
        + lastEditMid
        + '\''
        + ", lastEditMicrosEpoch'"
        + lastEditMicrosEpoch
        + '\''
        + ", status='"
        + status
        + '\''
        + '}';
  }

  /**
   * Mutable holder for one message's values, reachable only through the newBuilder factories
   * because its constructor is private; each setter returns this so calls can be chained.
   */
  public static final class Builder {
    private String mid;
    private String cacheId;
    private String body;
    private String contextJid;
    private String fromJid;
    private String fromName;
    private boolean doNotify;
    private String color;
    private int type;
    private String metadataJson;
    private String card;
    private int groupId;
    private String fileName;
    private int formatType;
    private String fileDescription;
    private String fileId;
    private String fileThumbUrl;
    private boolean fileHasSignedThumbnail;
    private int fileSize;
    private String fileUrl;
    private String replacesMid;
    private String lastEditId;
    private String lastEditMid;
    private long microsEpoch;
    private long lastEditMicrosEpoch;
    private int status;

    private Builder() {
    }

    public Builder fileDescription(String description) {
      this.fileDescription = description;
      return this;
    }

    public Builder fileId(String fileId) {
      this.fileId = fileId;
      return this;
    }

    public Builder fileThumbUrl(String url) {
      this.fileThumbUrl = url;
      return this;
    }

    /**
     * toValues stores this flag as a Boolean, while newBuilder(ContentValues) reads it back as an
     * integer compared with 1.
     */
    public Builder fileHasSignedThumbnail(boolean hasThumb) {
      this.fileHasSignedThumbnail = hasThumb;
      return this;
    }

    public Builder fileSize(int size) {
      this.fileSize = size;
      return this;
    }

    public Builder fileUrl(String url) {
      this.fileUrl = url;
      return this;
    }

    public Builder mid(String mid) {
      this.mid = mid;
      return this;
    }

    public Builder cacheId(String cacheId) {
      this.cacheId = cacheId;
      return this;
    }

    public Builder body(String body) {
      this.body = body;
      return this;
    }

    public Builder card(String card) {
      this.card = card;
      return this;
    }

    public Builder contextJid(String jid) {
      this.contextJid = jid;
      return this;
    }

    public Builder fromJid(String fromJid) {
      this.fromJid = fromJid;
      return this;
    }

    public Builder fromName(String fromName) {
      this.fromName = fromName;
      return this;
    }

    public Builder microsEpoch(long microsEpoch) {
      this.microsEpoch = microsEpoch;
      return this;
    }

    public Builder doNotify(boolean doNotify) {
      this.doNotify = doNotify;
      return this;
    }

    public Builder color(String color) {
      this.color = color;
      return this;
    }

    public Builder type(int type) {
      this.type = type;
      return this;
    }

    public Builder metadataJson(String metadataJson) {
      this.metadataJson = metadataJson;
      return this;
    }

    public Builder groupId(int groupId) {
      this.groupId = groupId;
      return this;
    }

    public Builder fileName(String fileName) {
      this.fileName = fileName;
      return this;
    }

    public Builder formatType(int formatType) {
      this.formatType = formatType;
      return this;
    }

    public Builder replacesMid(String mid) {
      this.replacesMid = mid;
      return this;
    }

    public Builder lastEditId(String id) {
      this.lastEditId = id;
      return this;
    }

    public Builder lastEditMid(String mid) {
      this.lastEditMid = mid;
      return this;
    }

    /**
     * The boxed Long lets newBuilder(ContentValues) pass getAsLong's result straight in. For an
     * absent column, the value stays 0 in a fresh builder, or keeps the copied value in a builder
     * from newBuilder(MessageData).
     */
    public Builder lastEditMicrosEpoch(Long microsEpoch) {
      // A null value leaves the current value untouched.
      if (microsEpoch != null) {
        this.lastEditMicrosEpoch = microsEpoch;
      }
      return this;
    }

    /**
     * No check is made against the STATUS_ constants, so any int is stored as given.
     */
    public Builder status(int status) {
      this.status = status;
      return this;
    }

    /**
     * Can be called more than once; each call makes a new MessageData from the builder's current
     * values.
     */
    public MessageData build() {
      return new MessageData(this);
    }
  }
}
