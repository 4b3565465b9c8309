/*
 * Models one chat message as a value fixed at build time through its Builder: sender and context
 * JIDs, body, format, type, optional file, card, metadata and edit links. The constructor fills
 * gaps: missing metadata becomes an empty list, a missing cacheId becomes a random UUID, and a
 * missing status is derived from whether a server messageId exists. Equality uses the server
 * messageId when both messages share one and otherwise the local cacheId. Ordering puts confirmed
 * messages before unconfirmed ones and then sorts by time, and helper methods classify the body by
 * its slash-command prefix and detect links.
 */
package com.renrivik.model;

import com.renrivik.extensions.FileExtension;
import com.renrivik.model.cards.Card;
import com.renrivik.util.ChatTextUtils;
import com.renrivik.util.time.EpochTimeUtility;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RenriVikMessage implements Comparable<RenriVikMessage> {

    public static final String NINJA_EDIT_PREFIX = "s/";
    /**
     * With (?s), "." also matches newlines, so a multi-line body counts as a quote when it starts
     * with "/quote" followed by any whitespace character; "/quote" alone does not match.
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("(?s)^/quote\\s.*");
    private static final Pattern CODE_PATTERN = Pattern.compile("(?s)^/code\\s.*");

    // Value of 7 days in seconds.
    static long MAX_EDIT_SECONDS = 604800;

    public final String fromJid;
    public final String contextJid;
    public final String messageBody;
    public final String color;
    public final boolean doNotify;
    public final RenriVikMessageFormat messageFormat;
    public final RenriVikMessageType messageType;
    public final FileExtension fileData;
    public final String messageId;
    public final Card card;
    public final List<Map<String, String>> metadatas;
    public final String displayName;
    public final String cacheId;
    public final long microsEpoch;
    public final String replacesMid;
    public final String latestEditCacheId;
    public final String latestEditMid;
    public final long latestEditMicrosEpoch;
    public final RenriVikMessageStatus status;

  private RenriVikMessage(Builder builder) {
    this.fromJid = builder.fromJid;
    this.contextJid = builder.contextJid;
    this.messageBody = builder.messageBody;
    this.color = builder.color;
    this.doNotify = builder.doNotify;
    this.messageFormat = builder.messageFormat;
    this.messageType = builder.messageType;
    this.fileData = builder.fileData;
    this.messageId = builder.messageId;
    this.card = builder.card;
    // The builder's list is wrapped rather than copied, so later changes the caller makes to that
    // list show through here. A null list becomes an empty list, so hasLinkMetadata never sees
    // null.
    this.metadatas = builder.metadatas == null ? Collections.<Map<String, String>>emptyList() : Collections.unmodifiableList(builder.metadatas);
    this.displayName = builder.displayName;
    // Each build without a cacheId gets a new random one, so two builds of the same unsent content
    // are unequal. newBuilder(copy) carries the old cacheId over, which keeps the identity.
    this.cacheId = builder.cacheId == null ? UUID.randomUUID().toString() : builder.cacheId;
    this.microsEpoch = builder.microsEpoch;
    this.replacesMid = builder.replacesMid;
    this.latestEditCacheId = builder.latestEditId;
    this.latestEditMid = builder.latestEditMid;
    this.latestEditMicrosEpoch = builder.latestEditMicrosEpoch;
    // An explicit status wins. Otherwise a message with a server messageId is CONFIRMED, and a
    // message built with neither a status nor a messageId is FAILED.
    this.status = builder.status == null ? (messageId == null ? RenriVikMessageStatus.FAILED : RenriVikMessageStatus.CONFIRMED) : builder.status;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static Builder newBuilder(RenriVikMessage copy) {
    Builder builder = new Builder();
    builder.fromJid = copy.fromJid;
    builder.contextJid = copy.contextJid;
    builder.messageBody = copy.messageBody;
    builder.color = copy.color;
    builder.doNotify = copy.doNotify;
    builder.microsEpoch = copy.microsEpoch;
    builder.messageFormat = copy.messageFormat;
    builder.messageType = copy.messageType;
    builder.fileData = copy.fileData;
    builder.messageId = copy.messageId;
    // The copy's list is already unmodifiable, and the constructor wraps it again on build. The
    // builder's editMessage is not carried over.
    builder.metadatas = Collections.unmodifiableList(copy.metadatas);
    builder.displayName = copy.displayName;
    builder.cacheId = copy.cacheId;
    builder.replacesMid = copy.replacesMid;
    builder.latestEditId = copy.latestEditCacheId;
    builder.latestEditMid = copy.latestEditMid;
    builder.latestEditMicrosEpoch = copy.latestEditMicrosEpoch;
    builder.status = copy.status;
    builder.card = copy.card;
    return builder;
  }

  /**
   * @return The display name for the user if available.  If not, the resource part of the
   * jid.
   */
  public String getDisplayName() {
    // A blank display name (null, empty or whitespace only) falls back to the resource part of
    // fromJid, as parsed by Smack; for "room@conf/guest" that is "guest".
    return StringUtils.isNotBlank(displayName) ?
            displayName :
            org.jivesoftware.smack.util.StringUtils.parseResource(fromJid);
  }

  /**
   * @return true if this message is a ninja edit.
   */
  public boolean isNinjaEdit() {
    return RenriVikNinjaEdit.isNinjaEdit(this);
  }

  /**
   * @return TRUE if this message is pre-formatted
   */
  public boolean isMonospace() {
    return isCode() || isQuote();
  }

  /**
   * @return true if this message is a /code message.
   */
  public boolean isCode() {
    // matches() must cover the whole body, which the trailing .* under (?s) does. "/code x"
    // matches, while "/codex" and " /code x" do not.
    return messageBody != null && CODE_PATTERN.matcher(messageBody).matches();
  }

  /**
   * @return true if this message is a /quote message.
   */
  public boolean isQuote() {
    return messageBody != null && QUOTE_PATTERN.matcher(messageBody).matches();
  }

  /**
   * @return true if this message is a /me or /em message.
   */
  public boolean isEmote() {
    // Only a space counts as the separator here, whereas isCode and isQuote accept any whitespace,
    // so "/me\twaves" is not an emote.
    return messageBody != null && (messageBody.startsWith("/em ") || messageBody.startsWith("/me "));
  }

  /**
   * Sorts in ascending time order; unconfirmed messages occur after confirmed ones.
   */
  @Override
  public int compareTo(RenriVikMessage that) {
    // If this message is uncommitted and the other is committed, this one occurs after it.
    if ((this.messageId == null) && (that.messageId != null)) {
      return 1;
    }

    // If this message is committed and the other is not, this one occurs first.
    if ((this.messageId != null) && (that.messageId == null)) {
      return -1;
    }

    // MessageId's match.
    if (this.messageId != null && this.messageId.equals(that.messageId)) {
      return 0;
    }

    // Give priority to time first.
    if (this.microsEpoch < that.microsEpoch) {
      // Here the two ids are either both non-null and different or both null; times 100 and 200
      // put the first message before the second.
      return -1;
    } else if (this.microsEpoch > that.microsEpoch) {
      return 1;
    }

    // If both have message ids we go by that, otherwise by the cache ID.
    if (this.messageId != null && that.messageId != null) {
      return this.messageId.compareTo(that.messageId);
    }
    // This is reached only when the times tie and both messageIds are null, because mixed cases
    // returned above. The random cacheIds then give a fixed but arbitrary order.
    return this.cacheId.compareTo(that.cacheId);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RenriVikMessage that = (RenriVikMessage) o;

    // If this message has a messageId and the other's matches it, they are equal; otherwise the
    // cacheIds decide. So a confirmed message and its unconfirmed copy with the same cacheId are
    // equal, and so are two messages with different messageIds but one cacheId.
    return this.messageId == null || !StringUtils.equals(this.messageId, that.messageId) ?
            StringUtils.equals(this.cacheId, that.cacheId) : true;
  }

  @Override
  public int hashCode() {
    // equals may match on messageId alone or on cacheId alone, so no single field gives a hash
    // that agrees with it; every message shares one hash code.
    return 0;
  }

  @Override
  public String toString() {
    // microsEpoch / 1000 prints milliseconds, so 1500000 prints as 1500.
    return String.format("mid: %s, time: %d, body: %s", messageId, microsEpoch / 1000, messageBody);
  }

  public String getFromJid() {
    return fromJid;
  }

  public String getContextJid() {
    return contextJid;
  }

  public String getColor() {
    return color;
  }

  public long getMillisEpoch() {
    return EpochTimeUtility.getMillisEpoch(microsEpoch);
  }

  public String getTimeString() {
    return EpochTimeUtility.getSecondsEpochWithMicros(microsEpoch);
  }

  public boolean isEdit() {
    return replacesMid != null;
  }

  public boolean hasEdits() {
    return latestEditCacheId != null;
  }

  public boolean isTombstone() {
    // A null body with a latestEditCacheId set throws NullPointerException here; an edited message
    // whose body is empty counts as a tombstone.
    return hasEdits() && messageBody.length() == 0;
  }

  public CharSequence toClipboardString() {
    return messageBody;
  }

  /**
   * @return true if the message has link metadata or is a chat message whose body contains links.
   */
  public boolean containsLink() {
    // Link metadata counts for any message type, but body links count only for CHAT messages.
    return hasLinkMetadata()
            || (messageType == RenriVikMessageType.CHAT && ChatTextUtils.containsLinks(messageBody));
  }

  private boolean hasLinkMetadata() {
    // Only the first metadata entry is checked, so a "link" type in a later entry is ignored.
    return metadatas.size() > 0 && "link".equals(metadatas.get(0).get("type"));
  }

  public static final class Builder {
    private String fromJid;
    private String contextJid;
    private String messageBody;
    private String color;
    private boolean doNotify;
    private long microsEpoch;
    /**
     * Format defaults to TEXT and type to CHAT. A status or cacheId left null is filled in by the
     * constructor.
     */
    private RenriVikMessageFormat messageFormat = RenriVikMessageFormat.TEXT;
    private RenriVikMessageType messageType = RenriVikMessageType.CHAT;
    private FileExtension fileData;
    private String messageId;
    private Card card;
    private List<Map<String, String>> metadatas;
    private String displayName;
    private String cacheId;
    private String replacesMid;
    protected RenriVikMessage editMessage;
    private String latestEditId;
    private String latestEditMid;
    private long latestEditMicrosEpoch;
    private RenriVikMessageStatus status;

    private Builder() {
    }

    public Builder fromJid(String fromJid) {
      this.fromJid = fromJid;
      return this;
    }

    public Builder contextJid(String jid) {
      this.contextJid = jid;
      return this;
    }

    public Builder rawBody(String rawBody) {
      this.messageBody = rawBody;
      return this;
    }

    public Builder color(String color) {
      this.color = color;
      return this;
    }

    public Builder doNotify(boolean doNotify) {
      this.doNotify = doNotify;
      return this;
    }

    public Builder microsEpoch(long micros) {
      this.microsEpoch = micros;
      return this;
    }

    public Builder messageFormat(RenriVikMessageFormat messageFormat) {
      this.messageFormat = messageFormat;
      return this;
    }

    public Builder messageType(RenriVikMessageType messageType) {
      this.messageType = messageType;
      return this;
    }

    public Builder fileData(FileExtension fileData) {
      this.fileData = fileData;
      return this;
    }

    public Builder card(Card card) {
      this.card = card;
      return this;
    }

    public Builder messageId(String messageId) {
      this.messageId = messageId;
      return this;
    }

    public String getFromJid() {
      return fromJid;
    }

    public Builder metadatas(List<Map<String, String>> metadatas) {
      this.metadatas = metadatas;
      return this;
    }

    public Builder displayName(String displayName) {
      this.displayName = displayName;
      return this;
    }

    public Builder cacheId(String id) {
      this.cacheId = id;
      return this;
    }

    public Builder replacesMid(String replacesMid) {
      this.replacesMid = replacesMid;
      return this;
    }

    public Builder editMessage(RenriVikMessage message) {
      this.editMessage = message;
      return this;
    }

    public Builder latestEditId(String id) {
      this.latestEditId = id;
      return this;
    }

    public Builder latestEditMid(String mid) {
      this.latestEditMid = mid;
      return this;
    }

    public Builder latestEditMicrosEpoch(long microsEpoch) {
      this.latestEditMicrosEpoch = microsEpoch;
      return this;
    }

    public Builder status(RenriVikMessageStatus status) {
      this.status = status;
      return this;
    }

    public RenriVikMessage build() {
      return new RenriVikMessage(this);
    }
  }
}
